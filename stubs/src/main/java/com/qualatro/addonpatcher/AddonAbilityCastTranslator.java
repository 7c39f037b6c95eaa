// Replacement for the addonpatcher library's AddonAbilityCastTranslator: casts of addon virtual ids run as native ids under the addon's technique.
package com.qualatro.addonpatcher;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A translation (server side, per player) turns AbilityToCast into the native id for good, and while applied
 * swaps in the addon technique (a persistent TechniqueDisguiseStack entry) and the native id in the cast slot's
 * AbilityNum, holding the player's syncs; undoing it writes the slot's virtual id back. A translated cast stays
 * live while AbilityNumHeld is its slot and AbilityToCast its native id (until the key is released): the swap is
 * then applied for each player tick (START to END).
 */
public final class AddonAbilityCastTranslator {
    private static final class Translation {
        final String technique;
        final int slot;
        final double virtualId;
        final double nativeId;
        boolean applied;
        boolean slotSwapped;

        Translation(String technique, int slot, double virtualId, double nativeId) {
            this.technique = technique;
            this.slot = slot;
            this.virtualId = virtualId;
            this.nativeId = nativeId;
        }

        boolean isCast() {
            return !Double.isNaN(nativeId);
        }
    }

    private static final Map<UUID, Translation> ACTIVE = new HashMap<>();
    private static final Map<UUID, Integer> EXTERNAL = new HashMap<>();
    private static final Set<UUID> IN_TICK = new HashSet<>();
    private static final Map<UUID, String> SENT_STABLE = new HashMap<>();
    private static boolean registered;

    static {
        init();
    }

    private AddonAbilityCastTranslator() {}

    static synchronized void init() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(Events.class);
        AddonPatcherNetwork.init();
    }

    /**
     * The base mod's cast hook. False when {@code pv.AbilityToCast} is no addon virtual id (cast normally).
     * Otherwise translates, runs the direct executor of that native id or else {@code nativeCast}, and
     * returns true (the caller must not cast again).
     */
    public static boolean translateCast(ServerPlayer player, PlayerVariables pv, int slot, Runnable nativeCast) {
        UUID id = player.m_20148_();
        double castId = pv.AbilityToCast;
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(castId);
        Translation current = ACTIVE.get(id);
        if (entry == null) {
            if (current != null && current.isCast() && current.applied && castId == current.nativeId) {
                // The translated ability itself, cast inside its window: a direct executor takes it, else the base cast.
                return AddonDirectDispatchRegistry.dispatch(player.m_9236_(), player, current.technique, castId, slot);
            }
            // Another ability is cast: a translation still live ends first.
            if (current != null && current.isCast()) endTranslation(player);
            return false;
        }
        AbilitySlotData data = AddonTechniqueRegistry.slotOf(entry, castId);
        if (current != null && current.isCast()) endTranslation(player);
        if (data == null) return true;
        Translation t = new Translation(entry.technique(), slot, castId, data.nativeId());
        ACTIVE.put(id, t);
        apply(player, pv, t);
        try {
            if (!AddonDirectDispatchRegistry.dispatch(player.m_9236_(), player, t.technique, t.nativeId, slot)) nativeCast.run();
        } finally {
            // Inside a player tick the swap lasts until that tick's end.
            if (!IN_TICK.contains(id)) unapply(player, pv, t);
        }
        return true;
    }

    /** Runs {@code action} with the player translated to {@code technique}; false (not run) without player variables. */
    public static boolean runTranslated(ServerPlayer player, String technique, Runnable action) {
        PlayerVariables pv = TechniqueDisguiseStack.vars(player);
        if (pv == null || technique == null || technique.isEmpty()) return false;
        UUID id = player.m_20148_();
        Translation outer = ACTIVE.get(id);
        Translation t = new Translation(technique, 0, Double.NaN, Double.NaN);
        ACTIVE.put(id, t);
        apply(player, pv, t);
        try {
            action.run();
        } finally {
            unapply(player, pv, t);
            if (ACTIVE.get(id) == t) {
                if (outer != null) ACTIVE.put(id, outer);
                else ACTIVE.remove(id);
            }
        }
        return true;
    }

    public static boolean isTranslating(UUID player) {
        return ACTIVE.containsKey(player);
    }

    public static boolean isActivelyTranslating(UUID player) {
        Translation t = ACTIVE.get(player);
        return t != null && t.applied;
    }

    /** The technique swapped in right now, or null. */
    public static String getActiveTechnique(UUID player) {
        Translation t = ACTIVE.get(player);
        return t != null && t.applied ? t.technique : null;
    }

    /** True while the player's current cast runs translated (and no external disguise shows another technique). */
    public static boolean isTranslatedCast(Player player) {
        if (player.m_9236_().m_5776_()) return false;
        Translation t = ACTIVE.get(player.m_20148_());
        PlayerVariables pv = TechniqueDisguiseStack.vars(player);
        if (t == null || !t.applied || pv == null) return false;
        if (EXTERNAL.getOrDefault(player.m_20148_(), 0) > 0 && !t.technique.equals(pv.Technique)) return false;
        return !t.isCast() || pv.AbilityToCast == t.nativeId;
    }

    /** Undoes and forgets the player's translation, if any. */
    public static void endTranslation(Player player) {
        if (player.m_9236_().m_5776_()) return;
        Translation t = ACTIVE.remove(player.m_20148_());
        if (t == null || !(player instanceof ServerPlayer sp)) return;
        PlayerVariables pv = TechniqueDisguiseStack.vars(player);
        if (pv != null) unapply(sp, pv, t);
    }

    /** The ability id bound to physical slot 1..22 as the player sees it: the virtual id while translated. */
    public static double peekUntranslatedAbilityNum(Player player, PlayerVariables pv, int slot) {
        Translation t = player.m_9236_().m_5776_() ? null : ACTIVE.get(player.m_20148_());
        if (t != null && t.applied && t.slotSwapped && t.slot == slot) return t.virtualId;
        return readSlot(pv, slot);
    }

    public static void markExternalDisguise(UUID player) {
        EXTERNAL.merge(player, 1, Integer::sum);
    }

    public static void clearExternalDisguise(UUID player) {
        EXTERNAL.computeIfPresent(player, (id, n) -> n > 1 ? n - 1 : null);
    }

    private static void apply(ServerPlayer player, PlayerVariables pv, Translation t) {
        if (t.applied) return;
        SyncHold.open(player);
        TechniqueDisguiseStack.pushPersistent(player, t.technique);
        if (t.isCast() && readSlot(pv, t.slot) == t.virtualId) {
            writeSlot(pv, t.slot, t.nativeId);
            t.slotSwapped = true;
        }
        // The cast itself is spent as the native id: AbilityToCast is not put back.
        if (t.isCast() && pv.AbilityToCast == t.virtualId) pv.AbilityToCast = t.nativeId;
        t.applied = true;
    }

    private static void unapply(ServerPlayer player, PlayerVariables pv, Translation t) {
        if (!t.applied) return;
        t.applied = false;
        if (t.slotSwapped && readSlot(pv, t.slot) == t.nativeId) writeSlot(pv, t.slot, t.virtualId);
        t.slotSwapped = false;
        TechniqueDisguiseStack.popAs(player, t.technique);
        SyncHold.close(player);
        SyncHold.release(player);
    }

    /** Tells the player's client its real technique when it changed since last told (or always, with force). */
    static void sendStable(ServerPlayer player, PlayerVariables pv, boolean force) {
        if (pv == null) return;
        String base = TechniqueDisguiseStack.baseTechnique(player);
        String stable = base != null ? base : pv.Technique == null ? "" : pv.Technique;
        if (!force && stable.equals(SENT_STABLE.get(player.m_20148_()))) return;
        SENT_STABLE.put(player.m_20148_(), stable);
        AddonPatcherNetwork.sendStable(player, stable);
    }

    static double readSlot(PlayerVariables pv, int slot) {
        if (pv == null || slot < 1 || slot > 22) return 0;
        try {
            return ((Number) pv.getClass().getField("AbilityNum" + slot).get(pv)).doubleValue();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return 0;
        }
    }

    private static void writeSlot(PlayerVariables pv, int slot, double id) {
        try {
            pv.getClass().getField("AbilityNum" + slot).set(pv, id);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            // no such slot field: nothing to swap
        }
    }

    /** Server-side listeners: the per-tick window of a live translation, the stable technique, clone and logout. */
    public static final class Events {
        private Events() {}

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onTickStart(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer player)) return;
            UUID id = player.m_20148_();
            IN_TICK.add(id);
            Translation t = ACTIVE.get(id);
            PlayerVariables pv = TechniqueDisguiseStack.vars(player);
            if (t == null || t.applied || !t.isCast()) return;
            boolean live = pv != null && (int) pv.AbilityNumHeld == t.slot && pv.AbilityToCast == t.nativeId;
            if (live) apply(player, pv, t);
            else ACTIVE.remove(id);
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onTickEnd(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
            UUID id = player.m_20148_();
            IN_TICK.remove(id);
            Translation t = ACTIVE.get(id);
            PlayerVariables pv = TechniqueDisguiseStack.vars(player);
            if (pv == null) return;
            if (t != null && t.isCast()) unapply(player, pv, t);
            sendStable(player, pv, false);
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) sendStable(player, TechniqueDisguiseStack.vars(player), true);
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            UUID id = player.m_20148_();
            endTranslation(player);
            TechniqueDisguiseStack.clear(player);
            EXTERNAL.remove(id);
            IN_TICK.remove(id);
            SENT_STABLE.remove(id);
            SyncHold.forget(id);
        }

        /** A new body keeps the real technique, not a disguise the old body wore. */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onClone(PlayerEvent.Clone event) {
            String base = TechniqueDisguiseStack.baseTechnique(event.getOriginal());
            PlayerVariables pv = TechniqueDisguiseStack.vars(event.getEntity());
            if (base != null && pv != null && !TechniqueDisguiseStack.isActive(event.getEntity())) pv.Technique = base;
        }
    }
}
