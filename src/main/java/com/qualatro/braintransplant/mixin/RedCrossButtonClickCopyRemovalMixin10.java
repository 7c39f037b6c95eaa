/*
 * Runs at the head of RedCrossButtonClick10Procedure.execute: when this button's mapped hotbar
 * slot equals the player's recorded copy carrier slot, it clears that slot, stores 0 as the
 * carrier slot, syncs the player variables and cancels the original; otherwise the original runs
 * unchanged.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.HotbarPhysicalSlots;
import com.qualatro.braintransplant.SecondaryTechniqueAbilities;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.RedCrossButtonClick10Procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RedCrossButtonClick10Procedure.class, remap = false)
public class RedCrossButtonClickCopyRemovalMixin10 {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$removeCopyCarrier(Entity entity, CallbackInfo ci) {
        // Any entity that is not a ServerPlayer falls through to the original procedure.
        if (!(entity instanceof ServerPlayer sp)) {
            return;
        }
        var pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }
        int[] p = HotbarPhysicalSlots.SLOTS[9];
        // This hook reads row 9 of SLOTS, one below the procedure's number 10; a true PresetSwich
        // selects the row's second entry, false its first.
        int phys = pv.PresetSwich ? p[1] : p[0];
        // Only the copy carrier slot is handled here; any other slot runs the original procedure.
        if (BrainTransplantPlayerState.getCopyCarrierSlot(sp) != phys) {
            return;
        }
        SecondaryTechniqueAbilities.clearHotbarSlot(pv, phys);
        BrainTransplantPlayerState.setCopyCarrierSlot(sp, 0);
        pv.syncPlayerVariables(sp);
        // Cancelling skips the original body, so none of it runs after the slot is cleared.
        ci.cancel();
    }
}
