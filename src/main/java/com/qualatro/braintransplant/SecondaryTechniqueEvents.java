/*
 * Cleans up a BrainTransplant host's borrowed state at login and at death. At login it repairs
 * hotbar copy bindings, resyncs state and sends the debug flag to the client; for real
 * BrainTransplant users it also clears stuck scopes and orphaned toggles. At death, onDeath
 * gathers the locked and copied abilities and pressOffAddons switches the addon abilities off.
 * completeDeath then runs only inside the AddonAbilityPress.thenRun callback, through finishDeath,
 * which re-checks the player entity first. completeDeath saves mastery, clears the technique,
 * locked slots and hotbar bindings, and then repopulates the secondary menu.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.DebugOverlayGameRulePacket;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public class SecondaryTechniqueEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The three CopyHotbarBinding repairs run for every server player, before the resync,
        // whatever that player's real technique is.
        if (event.getEntity() instanceof ServerPlayer sp) {
            CopyHotbarBinding.clearIfStuck(sp);
            CopyHotbarBinding.enforceUniqueBinding(sp);
            CopyHotbarBinding.dropCopyIfNotOwned(sp);
        }
        BrainTransplantPlayerState.resyncToClient(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Sent on every login so the client overlay matches the current DEBUG_BRAIN_TRANSPLANT
            // value.
            boolean debug = sp.m_9236_().m_46469_()
                    .m_46207_(ModGameRules.DEBUG_BRAIN_TRANSPLANT);
            BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new DebugOverlayGameRulePacket(debug));
            // realTechnique is checked rather than the capability's Technique field, which can
            // differ while a disguise is applied.
            if (BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(sp))) {
                MaximumOutputScope.clearIfStuck(sp);
                sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
                    // Orphaned toggles are cleared before the sync so the client receives the
                    // repaired variables; repairToggleMismatch then works on the synced state.
                    SecondaryTechniqueAbilities.clearOrphanedToggles(cap);
                    cap.syncPlayerVariables(sp);
                });
                MaximumOutputScope.repairToggleMismatch(sp);
            }
        }
    }

    /**
     * LOWEST priority makes this handler run after handlers registered at higher priorities for
     * the same death event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return;

        // When NO_BRAIN_TRANSPLANT_DEATH_PENALTY is set, nothing below runs, so the technique and
        // locked abilities stay in place through death.
        if (player.m_9236_().m_46469_().m_46207_(ModGameRules.NO_BRAIN_TRANSPLANT_DEATH_PENALTY)) return;

        AddonAbilityCastTranslator.endTranslation(player);

        if (player instanceof ServerPlayer sp && MechamaruHotbarSwap.isActive(player)) {
            MechamaruHotbarSwap.onExitPuppet(sp);
        }

        String technique  = BrainTransplantPlayerState.getUnlockedTechnique(player);

        double[] lockedAbilities = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        boolean  hasLocked       = false;
        // Slots 1 to 5 hold the locked abilities; any nonzero value marks the host as holding one.
        for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; slot++) {
            lockedAbilities[slot - 1] = BrainTransplantPlayerState.getLockedAbility(player, slot);
            hasLocked |= lockedAbilities[slot - 1] != 0;
        }
        // Slot 6 holds the copied ability.
        double  copiedAb    = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        boolean hasCopiedAb = copiedAb != 0;
        // With no unlocked technique, no locked ability and no copied ability there is nothing to
        // clear, so the death is ignored.
        if (technique.isEmpty() && !hasLocked && !hasCopiedAb) return;

        // Server players are cleaned in two stages: addons are pressed off now, and completeDeath
        // waits for the press callback. The UUID and server are captured so finishDeath can find
        // the current entity later.
        if (player instanceof ServerPlayer sp) {
            pressOffAddons(sp);
            java.util.UUID playerId = sp.m_20148_();
            MinecraftServer server = sp.f_8924_;
            AddonAbilityPress.thenRun(sp, () -> finishDeath(server, playerId, sp));
            return;
        }

        // Players that are not a ServerPlayer skip the addon press and are cleared at once.
        completeDeath(player);
    }

    /**
     * Re-reads the slots itself because TechniqueChangeWatcher and finishDeath also call it. It
     * only switches off maximum outputs and addon toggles, and does not clear the stored technique
     * or slots.
     */
    static void pressOffAddons(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;

        double[] lockedAbilities = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; slot++) {
            lockedAbilities[slot - 1] = BrainTransplantPlayerState.getLockedAbility(player, slot);
        }
        double copiedAb = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);

        MaximumOutputScope.pressOffAddonMaximumOutputs(player, MaximumOutputScope.getOwners(player));
        SecondaryTechniqueAbilities.toggleOffAddonTogglesOf(player, pv,
                BrainTransplantPlayerState.getUnlockedTechnique(player),
                removedAbilityIds(player, lockedAbilities, copiedAb));
    }

    private static void finishDeath(MinecraftServer server, java.util.UUID playerId,
                                    ServerPlayer pressed) {
        // Looks the player up again by UUID; if none is found, the cleanup falls back to the
        // entity that was pressed.
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null) {
            completeDeath(pressed);
            return;
        }
        // The player entity was replaced (e.g. respawn) while the press was pending; repeat on the new one.
        if (player != pressed) {
            pressOffAddons(player);
            AddonAbilityPress.thenRun(player, () -> finishDeath(server, playerId, player));
            return;
        }
        completeDeath(player);
    }

    /**
     * Builds one array: the menu ids, then the five locked slots, then the copied ability. With 3
     * menu ids the result has 9 entries: indices 0–2 are menu ids, 3–7 are locked slots and 8 is
     * the copied ability. Zero entries for empty slots stay in.
     */
    private static double[] removedAbilityIds(Player player, double[] lockedAbilities,
                                              double copiedAb) {
        double[] menuIds = BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player);
        double[] toRemove = java.util.Arrays.copyOf(menuIds, menuIds.length + lockedAbilities.length + 1);
        System.arraycopy(lockedAbilities, 0, toRemove, menuIds.length, lockedAbilities.length);
        toRemove[toRemove.length - 1] = copiedAb;
        return toRemove;
    }

    private static void completeDeath(Player player) {
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;

        // Everything used below is read before any of it is cleared, because setUnlockedTechnique,
        // clearLockedAbilities and setLockedAbility overwrite these values.
        String technique  = BrainTransplantPlayerState.getUnlockedTechnique(player);
        double[] lockedAbilities = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; slot++)
            lockedAbilities[slot - 1] = BrainTransplantPlayerState.getLockedAbility(player, slot);
        double  copiedAb    = BrainTransplantPlayerState.getLockedAbility(
                player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        boolean hasCopiedAb = copiedAb != 0;
        int     carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);

        if (player instanceof ServerPlayer sp) {
            MaximumOutputScope.switchOff(sp);
        }

        double[] menuIds = BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player);

        SecondaryTechniqueAbilities.toggleOffTogglesOf(player, pv, technique,
                removedAbilityIds(player, lockedAbilities, copiedAb));

        DamageMastery.settle(player);

        // Mastery is saved under the technique name before the capability's mastery fields are
        // zeroed further down, so saving must come first.
        if (!technique.isEmpty()) {
            BrainTransplantPlayerState.saveMastery(player, technique,
                    pv.InnateMastery, pv.InnateXPReworked);
            BrainTransplantPlayerState.setUnlockedTechnique(player, "");
        }

        BrainTransplantPlayerState.clearLockedAbilities(player);

        // The carrier slot read earlier is used to restore the copy's identity before that slot
        // and ability 6 are reset to zero.
        if (hasCopiedAb) {
            CopyHotbarBinding.restoreCopyIdentity(player, carrierSlot);
            BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
            BrainTransplantPlayerState.setLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT, 0.0);
        }
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            // Bindings are cleared by technique name, by menu ability ids and for an addon
            // technique, then for each nonzero locked ability, before one sync sends the result to
            // the client.
            if (!technique.isEmpty()) {
                cap.InnateMastery     = 0.0;
                cap.InnateXPReworked  = 0.0;
                SecondaryTechniqueAbilities.clearHotbarBindings(cap, technique);
                SecondaryTechniqueAbilities.clearHotbarBindings(cap, menuIds);
                SecondaryTechniqueAbilities.clearHotbarBindingsForAddonTechnique(cap, technique);
            }
            for (double lAbility : lockedAbilities) {
                if (lAbility != 0.0) {
                    SecondaryTechniqueAbilities.clearHotbarBindings(cap, lAbility, lAbility);
                }
            }
            cap.syncPlayerVariables(player);
        });

        if (player instanceof ServerPlayer sp) {
            CopyHotbarBinding.dropCopyIfNotOwned(sp);
            HardcorePossessionDisguise.clear(sp);
        }

        // Repopulated last so the menu reflects the cleared state.
        SecondaryMenuLogic.populate(player);
    }
}
