/*
 * Copies the hotbar through LeaveHotbarCopy whenever the reset-all-keybinds procedure starts.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.LeaveHotbarCopy;

import cursedfate.procedures.ResetAllKeybindsProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ResetAllKeybindsProcedure.class, remap = false)
public class ResetAllKeybindsProcedureLeaveCopyMixin {
	/**
	 * Injected at HEAD so the capture sees the bindings before the procedure resets them; it never
	 * cancels, so the reset always follows.
	 */
	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedfatebraintransplant$copyHotbarBeforeLeaving(Entity entity, CallbackInfo ci) {
		LeaveHotbarCopy.capture(entity);
	}
}
