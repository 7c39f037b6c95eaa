/*
 * Post-processes ReturnAbility6Procedure.execute for row 5 of HotbarPhysicalSlots. The returned
 * variant ability id is mapped to COPY_ABILITY_ID. When a carrier slot is known on the client and
 * row 5 resolves, under the active preset, to that same physical slot, COPY_ABILITY_ID is
 * returned. Otherwise the original result is kept.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.HotbarPhysicalSlots;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ReturnAbility6Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * If the copy ability (9002) or the copy carrier is in this slot, return icon 53.
 */
@Mixin(value = ReturnAbility6Procedure.class, remap = false)
public class ReturnAbility6ProcedureMixin {

    /**
     * A RETURN injection with cancellable set, so the hook can substitute the result.
     */
    @Inject(method = "execute", at = @At("RETURN"), cancellable = true)
    private static void cursedfatebraintransplant$copyIcon(Entity entity,
            CallbackInfoReturnable<Double> cir) {
        Double current = cir.getReturnValue();
        // The (int) cast truncates the value, and a null result skips the comparison.
        if (current != null && (int) current.doubleValue() == CopyHotbarBinding.CURSED_PARTNERS_VARIANT_ABILITY_ID) {
            // This is decided before the carrier check and ends the hook.
            cir.setReturnValue(CopyHotbarBinding.COPY_ABILITY_ID);
            return;
        }
        // Client-side value, where 0 means no carrier.
        int carrierSlot = ClientBrainTransplantState.getCopyCarrierSlot();
        // Returns early and keeps the original icon.
        if (carrierSlot == 0 || entity == null)
            return;
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A missing capability means nothing to compare.
        if (pv == null)
            return;
        // Row 5 belongs to procedure 6.
        int[] physicalSlots = HotbarPhysicalSlots.SLOTS[5];
        // The PresetSwich flag selects between the row's two physical slots.
        int realSlot = pv.PresetSwich ? physicalSlots[1] : physicalSlots[0];
        // For example, with PresetSwich false and SLOTS[5][0] equal to the carrier slot,
        // COPY_ABILITY_ID is returned.
        if (realSlot == carrierSlot)
            cir.setReturnValue(CopyHotbarBinding.COPY_ABILITY_ID);
    }
}
