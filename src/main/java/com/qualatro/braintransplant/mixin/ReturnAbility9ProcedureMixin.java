/*
 * Runs after the ability-9 return procedure has produced its value and may swap that value for
 * CopyHotbarBinding.COPY_ABILITY_ID. The cursed partners variant id is mapped straight to the copy
 * id. Otherwise the carrier slot from ClientBrainTransplantState is compared with the physical
 * hotbar slot that ability slot 9 uses under the player's active preset.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.HotbarPhysicalSlots;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ReturnAbility9Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows icon 53 for ability slot 9 when the original returned the 9002
 * placeholder, or when the slot's physical hotbar slot (for the active preset)
 * is the copy carrier slot.
 */
@Mixin(value = ReturnAbility9Procedure.class, remap = false)
public class ReturnAbility9ProcedureMixin {

	/**
	 * Runs at RETURN so the original value can be read. The hook must be cancellable for
	 * setReturnValue to replace that value.
	 */
	@Inject(method = "execute", at = @At("RETURN"), cancellable = true)
	private static void cursedfatebraintransplant$copyIcon(
			Entity entity, CallbackInfoReturnable<Double> cir) {
		Double current = cir.getReturnValue();
		// The double is truncated to int before comparing, so a return of 12.0 would match an id
		// of 12. A null return skips this branch and falls through to the carrier test.
		if (current != null && (int) current.doubleValue() == CopyHotbarBinding.CURSED_PARTNERS_VARIANT_ABILITY_ID) {
			cir.setReturnValue(CopyHotbarBinding.COPY_ABILITY_ID);
			return;
		}

		int carrierSlot = ClientBrainTransplantState.getCopyCarrierSlot();
		// A carrier slot of 0 is treated as none, and the original value is kept. A null entity
		// also keeps it.
		if (carrierSlot == 0 || entity == null)
			return;

		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		// Row 8 is the ninth row, matching ability slot 9. Element [0] is used when PresetSwich is
		// false and element [1] when it is true.
		int[] physicalSlots = HotbarPhysicalSlots.SLOTS[8];
		int realSlot = pv.PresetSwich ? physicalSlots[1] : physicalSlots[0];
		if (realSlot == carrierSlot)
			cir.setReturnValue(CopyHotbarBinding.COPY_ABILITY_ID);
	}
}
