/*
 * Runs a cooldown on every ability slot holding the hijack ability, driven by an end tick kept in
 * the player's persisted sub-tag and measured on the overworld game clock. At the end of each
 * player tick, apply writes the whole seconds left into each hijack slot's abilitycooldown field
 * and syncs only when a value changed. holdThroughCooldownTick, restoreHeldCooldowns and
 * releaseHeldCooldowns form a per-thread snapshot of those slots, so a cooldown countdown run
 * between them can be undone for hijack slots. Callers hold first, then restore or release.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Keeps the hijack ability slots on a cooldown whose end time is stored in persisted player data.
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class HijackCooldown {
    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final long DURATION_TICKS = 100;
    private static final long TICKS_PER_SECOND = 20;
    private static final String END_KEY = "cursedfate_brain_transplant_hijack_cooldown_end";
    /**
     * Per-thread snapshot where slot N sits at index N-1 and NaN marks a slot that was not held.
     */
    private static final ThreadLocal<double[]> HELD = new ThreadLocal<>();

    private HijackCooldown() {
    }

    public static void start(ServerPlayer player) {
        persisted(player).m_128356_(END_KEY, now(player) + DURATION_TICKS);
        // Applied at once so the slots show 5 without waiting for the next tick.
        apply(player);
    }

    public static void clear(Entity entity) {
        if (entity instanceof ServerPlayer player)
            persisted(player).m_128473_(END_KEY);
    }

    // Snapshots the hijack slot cooldowns so the cooldown tick can be undone for them.
    public static void holdThroughCooldownTick(Entity entity, CursedfateModVariables.PlayerVariables pv) {
        // Any older snapshot is dropped first, so a call that finds no hijack slot leaves nothing
        // to restore.
        HELD.remove();
        if (!(entity instanceof Player player) || pv == null)
            return;
        double[] held = new double[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS];
        boolean any = false;
        for (int slot = 1; slot <= held.length; slot++) {
            if (isHijackSlot(player, pv, slot)) {
                held[slot - 1] = readCooldown(pv, slot);
                any = true;
            } else {
                held[slot - 1] = Double.NaN;
            }
        }
        // The snapshot is stored only when at least one slot is a hijack slot.
        if (any)
            HELD.set(held);
    }

    // Puts the snapshotted cooldowns back; NaN marks slots that were not snapshotted.
    public static void restoreHeldCooldowns(CursedfateModVariables.PlayerVariables pv) {
        double[] held = HELD.get();
        if (held == null || pv == null)
            return;
        for (int slot = 1; slot <= held.length; slot++) {
            if (!Double.isNaN(held[slot - 1]))
                writeCooldown(pv, slot, held[slot - 1]);
        }
    }

    // Restores the snapshot and then drops it.
    public static void releaseHeldCooldowns(CursedfateModVariables.PlayerVariables pv) {
        restoreHeldCooldowns(pv);
        HELD.remove();
    }

    // Refreshes the shown cooldown at the end of every player tick.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;
        apply(player);
    }

    private static void apply(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null)
            return;
        CompoundTag tag = persisted(player);
        // A missing end key means no cooldown. With 41 ticks left, the shown value below is (41 +
        // 19) / 20 = 3 by long division, and 40 ticks gives 2.
        long remaining = tag.m_128441_(END_KEY) ? tag.m_128454_(END_KEY) - now(player) : 0;
        // Whole seconds left, rounded up.
        double shown = remaining > 0 ? (remaining + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND : 0;
        boolean changed = false;
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            if (isHijackSlot(player, pv, slot) && readCooldown(pv, slot) != shown) {
                writeCooldown(pv, slot, shown);
                changed = true;
            }
        }
        // Once the cooldown has expired the key is removed, and the loop above has already set the
        // slots to 0.
        if (remaining <= 0)
            tag.m_128473_(END_KEY);
        if (changed)
            pv.syncPlayerVariables(player);
    }

    // Reads the slot's raw ability number before any addon translation.
    private static boolean isHijackSlot(Player player, CursedfateModVariables.PlayerVariables pv, int slot) {
        return AddonAbilityCastTranslator.peekUntranslatedAbilityNum(player, pv, slot) == BrainTransplantAddon.ABILITY_ID;
    }

    private static long now(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    private static double readCooldown(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // Reads abilitycooldown1 through abilitycooldown22 by name via reflection; a missing
            // or inaccessible field reads as 0.
            return (double) pv.getClass().getField("abilitycooldown" + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static void writeCooldown(CursedfateModVariables.PlayerVariables pv, int slot, double value) {
        try {
            // A missing or inaccessible field makes the write do nothing.
            pv.getClass().getField("abilitycooldown" + slot).set(pv, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // When the key is absent the fetched tag is a new detached one, so it is attached to the
        // root here, or writes to it would be lost.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        }
        return persisted;
    }
}
