/*
 * Watches each player's technique on every player tick and tears down the host state once the
 * player has stayed off BrainTransplant for five consecutive ticks. LAST_SEEN_TECHNIQUE and
 * DEPARTURE_STREAK are per-UUID maps shared across ticks and cleared at logout. Disguises,
 * Kusakabe housekeeping and cast translation pause the check. leave presses addons off first and
 * runs the wipe inside the AddonAbilityPress callback; onLogin runs leave for players who still
 * hold host state without the technique.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.SyncHold;
import com.qualatro.braintransplant.compat.KusakabeDirectAbilityCompat;
import com.qualatro.braintransplant.compat.RemHostCompat;

import cursedfate.network.CursedfateModVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Detects a player leaving BrainTransplant and, after a few confirming ticks, cleans up the host state. */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class TechniqueChangeWatcher {

    private static final int DEPARTURE_CONFIRM_TICKS = 5;

    private static final Map<UUID, String> LAST_SEEN_TECHNIQUE = new HashMap<>();
    private static final Map<UUID, Integer> DEPARTURE_STREAK = new HashMap<>();

    private TechniqueChangeWatcher() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        UUID id = player.m_20148_();

        // While BrainTransplant is active the streak resets, so a departure counts only if it is
        // uninterrupted.
        if (BrainTransplantAddon.TECHNIQUE_NAME.equals(pv.Technique)) {
            LAST_SEEN_TECHNIQUE.put(id, pv.Technique);
            DEPARTURE_STREAK.remove(id);
            LeaveHotbarCopy.discard(player);
            return;
        }

        if (KusakabeDirectAbilityCompat.isHousekeepingDisguised(id)) return;

        if (AddonAbilityCastTranslator.isActivelyTranslating(id)
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            return;
        }

        // A disguised real BrainTransplant user is forced back instead of treated as leaving. It
        // is recorded as BrainTransplant so that a later departure can still start a streak.
        if (BrainTransplantDisguise.isDisguised(player)
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            BrainTransplantDisguise.restoreForce(player);
            LAST_SEEN_TECHNIQUE.put(id, BrainTransplantAddon.TECHNIQUE_NAME);
            DEPARTURE_STREAK.remove(id);
            return;
        }

        // While translating, the tick returns before the streak is touched, so an open streak
        // neither grows nor resets.
        if (AddonAbilityCastTranslator.isTranslating(id)) return;

        // Count consecutive ticks away from BrainTransplant; only act once the change is confirmed.
        String previous = LAST_SEEN_TECHNIQUE.put(id, pv.Technique);
        // A streak starts only on the tick right after BrainTransplant was last seen. After that
        // it continues through containsKey, even though previous is then the new technique. For
        // example, five ticks away give streaks 1 to 5, and leave fires on the fifth.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(previous) && !DEPARTURE_STREAK.containsKey(id)) {
            return;
        }
        int streak = DEPARTURE_STREAK.merge(id, 1, Integer::sum);
        if (streak < DEPARTURE_CONFIRM_TICKS) return;
        DEPARTURE_STREAK.remove(id);

        if (player instanceof ServerPlayer sp) leave(sp);
        else BrainTransplantPlayerState.wipeAll(player);
    }

    private static void leave(ServerPlayer player) {
        Set<String> held = BrainTransplantPlayerState.heldTechniques(player);
        if (held.contains(RemHostCompat.techniqueName())) {
            MaximumOutputScope.endRemOniMode(player);
        }

        // The restore runs now, and its handle is undone inside the callback once the press has
        // finished.
        LeaveHotbarCopy.Restored restored = LeaveHotbarCopy.restore(player);

        SecondaryTechniqueEvents.pressOffAddons(player);

        UUID playerId = player.m_20148_();
        MinecraftServer server = player.f_8924_;
        AddonAbilityPress.thenRun(player, () -> {
            // The player is looked up again by UUID in case the entity changed; if none is found,
            // the original entity is used.
            ServerPlayer target = server.m_6846_().m_11259_(playerId);
            if (target == null) target = player;
            restored.undo(target);
            MaximumOutputScope.forceClear(target);
            AddonDeathCleanup.run(target, held);
            BrainTransplantPlayerState.wipeAll(target);
            SyncHold.release(target);
        });
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Handles hosts who log in without BrainTransplant: an unlocked technique or any locked
        // slot 1 to 5 triggers leave, and the loop stops at the first hit.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return;
        boolean hasHostState = BrainTransplantPlayerState.hasUnlockedTechnique(player);
        for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES && !hasHostState; slot++) {
            hasHostState = BrainTransplantPlayerState.getLockedAbility(player, slot) != 0;
        }
        if (!hasHostState) return;
        leave(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing both entries means a returning player starts with no last-seen technique, so no
        // streak begins until BrainTransplant is seen again; onLogin covers any leftover state.
        LAST_SEEN_TECHNIQUE.remove(event.getEntity().m_20148_());
        DEPARTURE_STREAK.remove(event.getEntity().m_20148_());
    }
}
