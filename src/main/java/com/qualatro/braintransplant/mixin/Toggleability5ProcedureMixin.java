/*
 * Hooks the return of Toggleability5Procedure.execute and replaces its boolean with what
 * MaximumOutputScope.showsToggled gives for the entity, the number 5 and the original result.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.procedures.Toggleability5Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Toggleability5Procedure.class, remap = false)
public class Toggleability5ProcedureMixin {
	@Inject(method = "execute", at = @At("RETURN"), cancellable = true, remap = false)
	private static void cursedfatebraintransplant$maximumOutputToggle(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// The result is overwritten every time, so the original value survives only if
		// showsToggled hands it back.
		cir.setReturnValue(MaximumOutputScope.showsToggled(entity, 5, cir.getReturnValueZ()));
	}
}
