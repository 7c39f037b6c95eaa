/*
 * Intercepts RedCrossButtonClick9Procedure.execute in the same way as the row 7 variant, but uses
 * row 8 of HotbarPhysicalSlots. For a server player whose stored copy carrier slot matches the
 * mapped physical slot, the hook clears that slot, zeroes the carrier slot, syncs the player's
 * variables and cancels the original procedure. Any mismatch leaves the original behaviour in
 * place.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.HotbarPhysicalSlots;
import com.qualatro.braintransplant.SecondaryTechniqueAbilities;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.RedCrossButtonClick9Procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the copy carrier from the ability slot at index 8 when its red cross button is clicked.
 */
@Mixin(value = RedCrossButtonClick9Procedure.class, remap = false)
public class RedCrossButtonClickCopyRemovalMixin9 {

    /**
     * Hooked at HEAD with cancellable set, because the hook may need to replace the whole
     * procedure.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$removeCopyCarrier(Entity entity, CallbackInfo ci) {
        // Only the server-side player carries the per-player carrier state read below.
        if (!(entity instanceof ServerPlayer player))
            return;
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // No capability means no preset flag, so the hook does nothing.
        if (pv == null)
            return;
        // Row 8 is the procedure's number minus one.
        int[] physicalSlots = HotbarPhysicalSlots.SLOTS[8];
        // With PresetSwich true the second entry is used, and otherwise the first.
        int physicalSlot = pv.PresetSwich ? physicalSlots[1] : physicalSlots[0];
        // Clicks on slots that do not hold the carrier are handled by the original procedure.
        if (BrainTransplantPlayerState.getCopyCarrierSlot(player) != physicalSlot)
            return;
        SecondaryTechniqueAbilities.clearHotbarSlot(pv, physicalSlot);
        // Resetting to 0 matters because the icon hooks skip their carrier check when the slot is
        // 0.
        BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
        pv.syncPlayerVariables(player);
        // Runs only after state is cleared and synced, so the original body never sees the
        // carrier.
        ci.cancel();
    }
}
