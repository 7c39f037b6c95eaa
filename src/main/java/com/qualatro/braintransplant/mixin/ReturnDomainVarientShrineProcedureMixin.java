/*
 * Runs at the head of the Shrine domain-variant check and forces a true result only when every
 * condition below holds. If any condition fails, the original procedure runs unchanged. The
 * conditions are read in order from the player's capability variables and then from the unlocked
 * technique string in ClientBrainTransplantState.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ReturnDomainVarientShrineProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows the Shrine domain overlay for a BrainTransplant user outside
 * Mechamaru form who has the domain variant selected and Shrine unlocked.
 */
@Mixin(value = ReturnDomainVarientShrineProcedure.class, remap = false)
public class ReturnDomainVarientShrineProcedureMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedfatebraintransplant$showRealOverlay(
			Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// Without the capability there is nothing to test, so the original result stands.
		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(pv.Technique))
			return;

		if (pv.InMechamaruForm)
			return;

		if (!pv.SelectDomainVarient)
			return;

		// The match is exact and case-sensitive. An empty unlocked technique never passes.
		if (!"Shrine".equals(ClientBrainTransplantState.getUnlockedTechnique()))
			return;
		// Setting the value cancels the call, so the original procedure's own checks never run.
		cir.setReturnValue(true);
	}
}
