/*
 * Hooks the return of Toggleability3Procedure.execute and replaces its boolean with what
 * MaximumOutputScope.showsToggled gives for the entity, the number 3 and the original result.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.procedures.Toggleability3Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Toggleability3Procedure.class, remap = false)
public class Toggleability3ProcedureMixin {
	@Inject(method = "execute", at = @At("RETURN"), cancellable = true, remap = false)
	private static void cursedfatebraintransplant$maximumOutputToggle(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The result is overwritten every time, so the original value survives only if
		// showsToggled hands it back.
		cir.setReturnValue(MaximumOutputScope.showsToggled(entity, 3, cir.getReturnValueZ()));
	}
}
