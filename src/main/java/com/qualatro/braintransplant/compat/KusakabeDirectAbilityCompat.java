/*
 * Routes New Shadow Style ability dispatches for Brain Transplant users into Kusakabe's ability
 * procedures, and keeps the NSS disguise in place while those abilities act across ticks. register
 * wraps each procedure with executor, which records the cast slot and dispatch time, opens the
 * disguise window and restores damage mastery afterwards. WINDOW_ACTIVE holds the players
 * disguised for the current tick. onServerTickStart and openWindow add to it, and onServerTickEnd
 * restores and empties it, so a window never outlives its tick. LAST_DISPATCH_GAME_TIME feeds the
 * grace check and is dropped on logout, or when NSS is no longer borrowed.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.SecondaryMenuLogic;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;
import com.weakerthanman.kusakabect.procedures.Ability1Procedure;
import com.weakerthanman.kusakabect.procedures.Ability2Procedure;
import com.weakerthanman.kusakabect.procedures.Ability3Procedure;
import com.weakerthanman.kusakabect.procedures.Ability4Procedure;
import com.weakerthanman.kusakabect.procedures.Ability5Procedure;
import com.weakerthanman.kusakabect.procedures.Ability6Procedure;

import cursedfate.network.CursedfateModVariables;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Direct dispatch of Kusakabe CT's New Shadow Style abilities for Brain
 * Transplant users.
 *
 * Each dispatched ability opens a per-tick window in which the player is
 * disguised as NSS; the window is closed again at the end of every server
 * tick. At the start of a tick the window is reopened while Kusakabe still
 * holds runtime state for the player or a dispatch happened recently.
 */
public final class KusakabeDirectAbilityCompat {

    private static final String NEW_SHADOW_STYLE = "NewShadowStyle";
    private static final String KUSAKABE_MOD_ID = OptionalCompat.KUSAKABE;
    // Game ticks after a dispatch during which the window keeps being reopened.
    private static final int DISPATCH_GRACE_TICKS = 100;

    /**
     * Maps each UUID to its Player, so the end-of-tick pass can restore without looking players
     * up. An entry exists only if openWindow saw the disguise take effect.
     */
    private static final Map<UUID, Player> WINDOW_ACTIVE = new ConcurrentHashMap<>();
    /**
     * Game time of each player's latest ability dispatch or simple-domain cast, read by the
     * start-of-tick grace check.
     */
    private static final Map<UUID, Long> LAST_DISPATCH_GAME_TIME = new ConcurrentHashMap<>();

    private KusakabeDirectAbilityCompat() {}

    public static void register() {
        if (!OptionalCompat.active(KUSAKABE_MOD_ID)) return;
        // The six NSS abilities take consecutive dispatch ids 113 to 118; cleanseMenuTakeover
        // checks slot one for the same 113.
        int nativeMin = 113;

        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin,
                executor((world, entity, slot) -> Ability1Procedure.execute(world, entity)));
        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin + 1,
                executor((world, entity, slot) -> Ability2Procedure.execute(world, entity)));
        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin + 2,
                executor((world, entity, slot) -> Ability3Procedure.execute(world, entity)));
        // Abilities 4 to 6 also take the caster's position from m_20185_, m_20186_ and m_20189_,
        // while 1 to 3 take only world and entity. No lambda uses the hotbar slot; it reaches
        // Kusakabe only through persistent data.
        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin + 3,
                executor((world, entity, slot) -> Ability4Procedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity)));
        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin + 4,
                executor((world, entity, slot) -> Ability5Procedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity)));
        AddonDirectDispatchRegistry.register(NEW_SHADOW_STYLE, KUSAKABE_MOD_ID, nativeMin + 5,
                executor((world, entity, slot) -> Ability6Procedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity)));

        // Listeners are registered after the dispatchers, and not at all when Kusakabe is
        // inactive.
        MinecraftForge.EVENT_BUS.register(KusakabeDirectAbilityCompat.class);
    }

    /**
     * True only between openWindow and the end of that server tick, or until logout.
     */
    public static boolean isHousekeepingDisguised(final UUID playerId) {
        return WINDOW_ACTIVE.containsKey(playerId);
    }

    public static boolean hasNewShadowStyle(final Player player) {
        // Reads the server-side borrowed list; KusakabeCompat.nssRelevant relies on this for every
        // ServerPlayer.
        return BrainTransplantPlayerState.borrowedTechniques(player).contains(NEW_SHADOW_STYLE);
    }

    private static AddonDirectDispatchRegistry.Executor executor(final AddonDirectDispatchRegistry.Executor real) {
        return (world, entity, hotbarSlot) -> {
            // Non-players and an inactive Kusakabe skip everything, including the slot and time
            // bookkeeping.
            if (!(entity instanceof Player player) || !OptionalCompat.active(KUSAKABE_MOD_ID)) return;

            // The slot is stored under kusakabeCastingSlot before the procedure runs, so it is in
            // place when the procedure runs.
            entity.getPersistentData().m_128405_("kusakabeCastingSlot", hotbarSlot);
            LAST_DISPATCH_GAME_TIME.put(player.m_20148_(), player.m_9236_().m_46467_());
            openWindow(player);
            // Restore the damage mastery depth after the ability, even if it fails.
            int masteryDepth = DamageMastery.depth(entity);
            // The depth is captured before the call, and finally restores it whenever the body
            // ends. run already catches and logs LinkageError and RuntimeException, so finally
            // matters mainly for other errors.
            try {
                OptionalCompat.run(KUSAKABE_MOD_ID, () -> real.execute(world, entity, hotbarSlot));
            } finally {
                DamageMastery.restoreTo(entity, masteryDepth);
            }
        };
    }

    private static void openWindow(final Player player) {
        UUID id = player.m_20148_();
        // An open window is left alone, so several dispatches in one tick apply the persistent
        // disguise only once.
        if (WINDOW_ACTIVE.containsKey(id)) return;
        BrainTransplantDisguise.applyAsPersistent(player, NEW_SHADOW_STYLE);
        // Recording only when isDisguised confirms the disguise keeps the end-of-tick restoreAs
        // away from a player the disguise did not reach.
        if (BrainTransplantDisguise.isDisguised(player))
            WINDOW_ACTIVE.put(id, player);
    }

    public static void noteSimpleDomainCast(final Entity entity) {
        if (OptionalCompat.active(KUSAKABE_MOD_ID)
                && entity instanceof ServerPlayer player) {
            // Casts by players who do not borrow NSS neither extend the grace period nor open a
            // window.
            if (!hasNewShadowStyle(player)) return;
            LAST_DISPATCH_GAME_TIME.put(player.m_20148_(), player.m_9236_().m_46467_());
            openWindow(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerTickStart(final TickEvent.ServerTickEvent event) {
        // HIGHEST priority in the START phase opens windows before other listeners of this event
        // act on the tick.
        if (event.phase != TickEvent.Phase.START || !OptionalCompat.active(KUSAKABE_MOD_ID)) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            UUID id = player.m_20148_();
            // Skips players already in a window and players whose real technique is not
            // BrainTransplant; the latter also never have their Kusakabe state cleared here.
            if (WINDOW_ACTIVE.containsKey(id)
                    || !BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
                continue;
            }

            // A failing state query counts as no state.
            boolean hasState = OptionalCompat.call(KUSAKABE_MOD_ID,
                    () -> KusakabeRuntimeState.hasAnyState(player), false);
            // Players that no longer borrow NSS lose any leftover Kusakabe state.
            if (!hasNewShadowStyle(player)) {
                // Dropping the timestamp means a later re-borrow gets no grace period from old
                // dispatches.
                LAST_DISPATCH_GAME_TIME.remove(id);
                if (hasState)
                    OptionalCompat.run(KUSAKABE_MOD_ID,
                            () -> KusakabeRuntimeState.clearAll(player));
                continue;
            }
            CursedfateModVariables.PlayerVariables pv = player.getCapability(
                    CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // The synced Technique must also read BrainTransplant; a missing capability skips the
            // player.
            if (pv == null || !BrainTransplantAddon.TECHNIQUE_NAME.equals(pv.Technique)) continue;

            // Live Kusakabe state is enough; otherwise the last dispatch must be at most 100 ticks
            // old. A dispatch at game time 5000 keeps reopening through 5100 and stops at 5101;
            // with no recorded dispatch, nothing opens.
            boolean needsWindow = hasState;
            if (!needsWindow) {
                Long lastDispatch = LAST_DISPATCH_GAME_TIME.get(id);
                needsWindow = lastDispatch != null
                        && player.m_9236_().m_46467_() - lastDispatch <= DISPATCH_GRACE_TICKS;
            }
            if (!needsWindow) continue;

            openWindow(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerTickEnd(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // restoreAs runs before clear, so each player disguised this tick is restored once; the
        // next START phase decides again who needs a window.
        if (!WINDOW_ACTIVE.isEmpty()) {
            for (Player player : WINDOW_ACTIVE.values())
                BrainTransplantDisguise.restoreAs(player, NEW_SHADOW_STYLE);
            WINDOW_ACTIVE.clear();
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The menu check runs after restoring, for every online player, whether or not they had a
        // window.
        for (ServerPlayer player : server.m_6846_().m_11314_())
            cleanseMenuTakeover(player);
    }

    // Repopulates the Brain Transplant menu if NSS's first slot took it over.
    private static void cleanseMenuTakeover(final ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Repopulates only when slot one holds id 113, the registered NSS entry's first slot
        // description matches the menu text, and the real technique is BrainTransplant; any failed
        // test leaves the menu untouched.
        if (pv == null || (int) pv.MenuAbilitySlotId1 != 113) return;
        TechniqueEntry nss = AddonTechniqueRegistry.find(NEW_SHADOW_STYLE);
        if (nss == null || nss.slots()[0] == null
                || !nss.slots()[0].description().equals(pv.AbilityMenuDescribsion1)) return;
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return;
        SecondaryMenuLogic.populate(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // A player logging out is restored at once, since the end-of-tick pass would no longer
        // find them in the map.
        Player marked = WINDOW_ACTIVE.remove(id);
        if (marked != null)
            BrainTransplantDisguise.restoreAs(marked, NEW_SHADOW_STYLE);
        LAST_DISPATCH_GAME_TIME.remove(id);
    }
}
