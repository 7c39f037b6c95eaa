/*
 * Fakes ability presses on the server by writing a slot and an ability id into the player
 * variables, then restoring them. queue stores presses in a per-player Pending entry keyed by
 * UUID. Each START player tick either releases the press currently held or starts the next one, so
 * every press spans two ticks. When the queue runs dry or the variables are missing, finish drops
 * the entry and runs the callbacks gathered by thenRun. Logout forces the same release and finish.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Simulates queued ability presses, one per tick, restoring the held slot after each press. */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class AddonAbilityPress {
    private record Press(int slot, double abilityId, boolean sneak) {}

    /**
     * held is the press currently active; heldSlotBefore and sneakBefore hold the values to put
     * back when it is released.
     */
    private static final class Pending {
        private final ArrayDeque<Press> presses = new ArrayDeque<>();
        private final List<Runnable> afterwards = new ArrayList<>();
        /**
         * This is the player object seen when the entry was created. Presses only start while the
         * ticking player is this same instance, so a replaced player object ends the queue
         * instead.
         */
        private final ServerPlayer body;
        private Press held;
        private double heldSlotBefore;
        private boolean sneakBefore;

        private Pending(ServerPlayer body) {
            this.body = body;
        }
    }

    /**
     * An entry exists only while presses are waiting or held. Its removal in finish is what lets
     * thenRun run actions at once.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private AddonAbilityPress() {}

    public static void queue(ServerPlayer player, int slot, double abilityId) {
        queue(player, slot, abilityId, false);
    }

    /** Queues a press; {@code sneak} holds shift down on the caster while the press is active. */
    public static void queue(ServerPlayer player, int slot, double abilityId, boolean sneak) {
        // The first call fixes the body; later calls reuse the same entry.
        Pending pending = PENDING.computeIfAbsent(player.m_20148_(), id -> new Pending(player));
        // An identical press already waiting is dropped. The held press is no longer in the deque,
        // so it can be queued again.
        for (Press press : pending.presses) {
            if (press.slot() == slot && press.abilityId() == abilityId && press.sneak() == sneak) return;
        }
        pending.presses.add(new Press(slot, abilityId, sneak));
    }

    /** Run once every queued press has settled and restored the caster. */
    public static void thenRun(ServerPlayer player, Runnable action) {
        // With nothing pending, the action runs immediately on the caller's thread.
        Pending pending = PENDING.get(player.m_20148_());
        if (pending == null) action.run();
        else pending.afterwards.add(action);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer player)) return;

        Pending pending = PENDING.get(player.m_20148_());
        if (pending == null) return;

        CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without variables nothing can be pressed or restored, so the queue is dropped and the
        // callbacks run.
        if (pv == null) {
            finish(player, pending);
            return;
        }

        // A release uses up the whole tick. With presses A and B queued, the ticks go: press A,
        // release A, press B, release B, then finish runs the callbacks.
        if (pending.held != null) {
            release(player, pv, pending);
            return;
        }

        Press next = player == pending.body ? pending.presses.poll() : null;
        if (next == null) {
            finish(player, pending);
            return;
        }

        pending.held = next;
        // Saved before being overwritten; release restores it only if the slot is unchanged.
        pending.heldSlotBefore = pv.AbilityNumHeld;
        if (next.sneak()) {
            pending.sneakBefore = player.m_6144_();
            player.m_20260_(true);
        }
        pv.AbilityNumHeld = next.slot();
        pv.AbilityToCast = next.abilityId();
        pv.syncPlayerVariables(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // finish removes the entry, so this loop normally runs once. It re-reads the map in case a
        // callback queued new presses for the same player, and flushes those too.
        for (Pending pending = PENDING.get(player.m_20148_()); pending != null; pending = PENDING.get(player.m_20148_())) {
            if (pv != null && pending.held != null) release(player, pv, pending);
            finish(player, pending);
        }
    }

    private static void release(ServerPlayer player, CursedfateModVariables.PlayerVariables pv, Pending pending) {
        Press press = pending.held;
        pending.held = null;
        // AbilityToCast is cleared only if it still holds the pressed id or the native id mapped
        // from it. A cast set by something else is left in place.
        if (pv.AbilityToCast == press.abilityId()
                || pv.AbilityToCast == nativeIdOf(press.abilityId())) {
            pv.AbilityToCast = 0.0D;
        }
        // AbilityNumHeld is a double and is compared as an int. A held value of 2.0 with press
        // slot 2 restores the saved slot.
        if ((int) pv.AbilityNumHeld == press.slot()) pv.AbilityNumHeld = pending.heldSlotBefore;
        if (press.sneak() && player == pending.body) player.m_20260_(pending.sneakBefore);
        pv.syncPlayerVariables(player);
    }

    private static void finish(ServerPlayer player, Pending pending) {
        // The entry is removed before the callbacks run, so a callback calling thenRun runs at
        // once, and a callback calling queue starts a fresh entry.
        PENDING.remove(player.m_20148_());
        pending.presses.clear();
        for (Runnable action : pending.afterwards) action.run();
    }

    /** Maps a virtual addon ability id to its native id, or returns it unchanged if none is known. */
    private static double nativeIdOf(double virtualId) {
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(virtualId);
        if (entry == null) return virtualId;
        // With base 300 and virtual id 303, the index is 3 and the result is slots[3].nativeId().
        // A negative or too-large index, or a null slot, returns the input unchanged.
        int index = (int) virtualId - entry.virtualIdBase();
        AbilitySlotData slot = index >= 0 && index < entry.slots().length ? entry.slots()[index] : null;
        return slot == null ? virtualId : slot.nativeId();
    }
}
