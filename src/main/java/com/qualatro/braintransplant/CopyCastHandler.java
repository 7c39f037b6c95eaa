/*
 * Handles the server side of a Copy Variant press and of casts from the hotbar slot carrying the
 * copy, with lock slot 6 holding the copied ability. handlePress clears the copy when sneaking,
 * refuses at weight 4 or more, runs the base copy procedure when nothing is stored, and otherwise
 * binds the copy to the held slot, sets AbilityToCast and queues the player. fireIfPending must
 * run afterwards to cast once per queued press; forget drops a queued press.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilitysProcedure;
import cursedfate.procedures.CursedPartnersAbiltiyProcedure;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;

public final class CopyCastHandler {

    /**
     * Players whose copy cast is queued; as a set, repeated presses before fireIfPending collapse
     * into a single cast.
     */
    private static final Set<UUID> PENDING_FIRE = ConcurrentHashMap.newKeySet();

    public static final String CURSED_FATE_COPY_SCOPE =
            "cursedfate_brain_transplant:cursed_partners_abiltiy_procedure";

    private CopyCastHandler() {}

    public static void handlePress(LevelAccessor world, double x, double y, double z,
            ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {

        // Sneaking clears the stored copy
        if (player.m_6144_()) {
            String copiedTechnique = BrainTransplantPlayerState.getLockedAbilityTechnique(
                    player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
            if (!copiedTechnique.isEmpty()) {
                String description = BrainTransplantPlayerState.getLockedAbilityDescription(
                        player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
                player.m_5661_(Component.m_237113_("Removed " + description), true);
            }
            LockedAbilities.unlockCopySlot(player);
            return;
        }

        if (refuseOverWeight(player)) return;

        double copiedAbilityId =
                BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        // CopyOnHitListener gets the first chance to handle an empty press; the base procedure
        // runs only if it returns false.
        if (copiedAbilityId == 0.0) {

            if (CopyOnHitListener.onCopyPressedWithNothingStored(player))
                return;

            pressEmptyCopyInCursedFate(world, x, y, z, player, pv);
            return;
        }

        int heldSlot = (int) pv.AbilityNumHeld;
        // Only slots 1 to 22 are bound; outside that range nothing is bound, but the cast is still
        // set and queued.
        if (heldSlot >= 1 && heldSlot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS) {
            int previousCarrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
            // The old carrier slot is restored before the new one is written, so the copy does not
            // stay bound in the old slot.
            if (previousCarrierSlot != heldSlot)
                CopyHotbarBinding.restoreCopyIdentity(player, previousCarrierSlot);
            CopyHotbarBinding.writeSlot(pv, heldSlot, copiedAbilityId);
            BrainTransplantPlayerState.setCopyCarrierSlot(player, heldSlot);
            BrainTransplantPlayerState.syncLockedAbilities(player);
        }
        pv.AbilityToCast = copiedAbilityId;
        pv.syncPlayerVariables(player);
        PENDING_FIRE.add(player.m_20148_());
    }

    private static boolean refuseOverWeight(ServerPlayer player) {
        // Weight 3 passes; 4 or more is refused with a message.
        if (BrainTransplantPlayerState.currentTechniqueWeight(player)
                < BrainTransplantPlayerState.TECHNIQUE_WEIGHT_CAP) return false;
        player.m_5661_(Component.m_237113_("You are at 4 techniques. You cannot use Copy Variant."), true);
        return true;
    }

    public static boolean refuseCarrierCastOverWeight(ServerPlayer player,
            CursedfateModVariables.PlayerVariables pv) {
        // Refuses only when every check holds: the real technique is BrainTransplant, a copy is
        // stored, the held slot is the carrier slot within 1 to 22, that slot still holds the cast
        // id, and the cast id is a form of the copy.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
            return false;

        double copiedAbilityId = BrainTransplantPlayerState.getLockedAbility(
                player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        if (copiedAbilityId == 0.0) return false;

        int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        if (carrierSlot < 1 || carrierSlot > CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS || (int) pv.AbilityNumHeld != carrierSlot) return false;
        double castId = pv.AbilityToCast;
        if (CopyHotbarBinding.readSlot(pv, carrierSlot) != castId) return false;
        if (!isCastFormOf(copiedAbilityId, castId)) return false;

        // A toggled ability in the carrier slot that is itself a form of the copy lets the cast
        // through.
        if (isCastFormOf(copiedAbilityId, SecondaryTechniqueAbilities.toggledAbilityIn(pv, carrierSlot)))
            return false;

        if (!refuseOverWeight(player)) return false;
        // Zeroing AbilityToCast and syncing cancels the cast; returning true tells the caller it
        // was refused.
        pv.AbilityToCast = 0;
        pv.syncPlayerVariables(player);
        return true;
    }

    private static boolean isCastFormOf(double copiedAbilityId, double abilityId) {
        if (abilityId == 0.0) return false;
        if (abilityId == copiedAbilityId) return true;
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(copiedAbilityId);
        if (entry == null) return false;
        // The copied id minus the entry's virtualIdBase gives a slot index; for a base B and a
        // copied id B+2 the index is 2, and slots()[2].nativeId() is then compared with abilityId.
        // The int cast drops any fraction.
        int slotIndex = (int) copiedAbilityId - entry.virtualIdBase();
        return slotIndex >= 0 && slotIndex < entry.slots().length
                && entry.slots()[slotIndex] != null
                && entry.slots()[slotIndex].nativeId() == abilityId;
    }

    // Runs the base mod's copy procedure with an empty copy, restoring the previous values afterwards if untouched
    private static void pressEmptyCopyInCursedFate(LevelAccessor world, double x, double y, double z,
            ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {
        double storedCopyId = pv.CopyId;
        double storedAbilityToCast = pv.AbilityToCast;
        ProcedureScope.run(CURSED_FATE_COPY_SCOPE, () -> {
            pv.CopyId = 0;
            pv.AbilityToCast = CopyHotbarBinding.COPY_ABILITY_ID;
            // The restore is registered before the procedure runs and puts each value back only if
            // it still equals the value set here; a stored CopyId of 7 left at 0 becomes 7 again,
            // while a CopyId the procedure changed to 9 stays 9.
            ProcedureScope.defer(() -> {
                boolean changed = false;
                if (pv.CopyId == 0 && storedCopyId != 0) {
                    pv.CopyId = storedCopyId;
                    changed = true;
                }
                if (pv.AbilityToCast == CopyHotbarBinding.COPY_ABILITY_ID && storedAbilityToCast != CopyHotbarBinding.COPY_ABILITY_ID) {
                    pv.AbilityToCast = storedAbilityToCast;
                    changed = true;
                }
                if (changed) pv.syncPlayerVariables(player);
            });
            CursedPartnersAbiltiyProcedure.execute(world, x, y, z, player);
        });
    }

    public static void fireIfPending(ServerPlayer player) {
        // remove returns true only once per queued entry, so each queue fires AbilitysProcedure
        // once.
        if (PENDING_FIRE.remove(player.m_20148_()))
            AbilitysProcedure.execute(player.m_9236_(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    public static void forget(UUID playerId) {
        PENDING_FIRE.remove(playerId);
    }
}
