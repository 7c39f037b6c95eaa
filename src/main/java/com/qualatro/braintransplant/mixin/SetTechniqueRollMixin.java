/*
 * Intercepts the technique roll at its start on the side where m_5776_() is false. On a winning
 * draw it writes "BrainTransplant" into the player variables, syncs them and cancels the original
 * roll.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.SetTechniqueProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives the technique roll a 1-in-12 chance to set BrainTransplant instead of
 * running the original procedure.
 */
@Mixin(value = SetTechniqueProcedure.class, remap = false)
public class SetTechniqueRollMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedfatebraintransplant$includeBrainTransplantInRoll(Entity entity, CallbackInfo ci) {
		if (entity == null || entity.m_9236_().m_5776_()) return;
		// 1-in-12 toward BrainTransplant.
		if (entity.m_9236_().m_213780_().m_188503_(12) != 0) return;
		// The draw happens before the variables are read, so an entity with no variables or an
		// existing BrainTransplant still spends a draw and then rolls normally.
		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// Players whose real technique is already BrainTransplant roll normally.
		if (pv == null || BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(entity)))
			return;
		pv.Technique = BrainTransplantAddon.TECHNIQUE_NAME;
		pv.syncPlayerVariables(entity);
		// Cancelling stops the original procedure from overwriting the technique just set.
		ci.cancel();
	}
}
