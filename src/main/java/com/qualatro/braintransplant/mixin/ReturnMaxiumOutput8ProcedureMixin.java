/*
 * Post-filters the slot 8 Maximum Output highlight check: the RETURN hook, which fires at every
 * return of execute, reads the procedure's boolean result and may only lower it, passing slot 8
 * to MaximumOutputScope.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.procedures.ReturnMaxiumOutput8Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnMaxiumOutput8Procedure.class, remap = false)
public class ReturnMaxiumOutput8ProcedureMixin {
	@Inject(method = "execute", at = @At("RETURN"), cancellable = true)
	private static void cursedfatebraintransplant$scopeHighlight(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// Turn the highlight off unless MaximumOutputScope allows this slot.
		// A false result is never turned true, and allowsHighlight is consulted only when the
		// original returned true.
		if (cir.getReturnValueZ() && !MaximumOutputScope.allowsHighlight(entity, 8))
			cir.setReturnValue(false);
	}
}
