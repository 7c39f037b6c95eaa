/*
 * Post-processes maximum output highlight check 7. The original procedure runs first, and its
 * result can only be lowered from true to false, never raised.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.procedures.ReturnMaxiumOutput7Procedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns off the maximum output highlight when MaximumOutputScope does not
 * allow it for this slot.
 */
@Mixin(value = ReturnMaxiumOutput7Procedure.class, remap = false)
public class ReturnMaxiumOutput7ProcedureMixin {

	/**
	 * RETURN is used so the original decision is already known. The hook must be cancellable for
	 * setReturnValue to override that decision.
	 */
	@Inject(method = "execute", at = @At("RETURN"), cancellable = true)
	private static void cursedfatebraintransplant$scopeHighlight(
			Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// MaximumOutputScope is asked only when the original said true, and 7 is the slot number
		// passed to it. A false result passes through untouched.
		if (cir.getReturnValueZ() && !MaximumOutputScope.allowsHighlight(entity, 7))
			cir.setReturnValue(false);
	}
}
