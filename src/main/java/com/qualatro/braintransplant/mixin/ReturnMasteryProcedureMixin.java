/*
 * Runs at the head of the mastery text procedure and replaces its string only while the menu is
 * Innate and the player counts as a brain transplant user. The technique-slot branch is checked
 * first and returns early. The Vessel fingers branch is reached only when the selected slot is not
 * the technique slot. In every other case the original text is produced.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ReturnMasteryProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the mastery text in the Innate menu for BrainTransplant users:
 * the technique count on the technique slot, otherwise the fingers count
 * while the unlocked technique is Vessel outside Mechamaru form.
 */
@Mixin(value = ReturnMasteryProcedure.class, remap = false)
public class ReturnMasteryProcedureMixin {

	/**
	 * Fingers threshold at or above which the progress part reads MAX.
	 */
	private static final double MAX_FINGERS_EATEN = 20;

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedfatebraintransplant$override(
			Entity entity, CallbackInfoReturnable<String> cir) {
		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		if (!"Innate".equals(pv.Menu))
			return;

		// A player counts as a brain transplant user if their own technique is the BrainTransplant
		// one, or if any technique is unlocked in ClientBrainTransplantState.
		boolean brainTransplant = BrainTransplantAddon.TECHNIQUE_NAME.equals(pv.Technique)
				|| !ClientBrainTransplantState.getUnlockedTechnique().isEmpty();
		if (!brainTransplant)
			return;

		// This branch also applies in Mechamaru form, since that check comes later. For example, a
		// count of 2 yields "§5Techniques:2/4", where §5 is the Minecraft colour code.
		if (pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID) {
			int count = ClientBrainTransplantState.getTechniqueCount();
			cir.setReturnValue("§5Techniques:" + count + "/4");
			return;
		}

		if (pv.InMechamaruForm)
			return;
		if (!"Vessel".equals(ClientBrainTransplantState.getUnlockedTechnique()))
			return;

		// With 7.0 fingers, 7 < 20 gives "§5Fingers:7 | 0/1". With 20 or more, the tag is MAX. The
		// count is truncated to int for display.
		String progress = pv.FingersEaten >= MAX_FINGERS_EATEN ? "MAX" : "0/1";
		cir.setReturnValue("§5Fingers:" + (int) pv.FingersEaten + " | " + progress);
	}
}
