/*
 * Applies the same hold, restore-before-sync and release sequence from HijackCooldown to the
 * lambda in CooldownticksixeyesProcedure.execute. Hijack cooldowns are therefore handled alike
 * whichever of the two cooldown tick procedures runs, and the target strings must match this class
 * exactly, since remap = false.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HijackCooldown;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.CooldownticksixeyesProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CooldownticksixeyesProcedure.class, remap = false)
public class CooldownticksixeyesProcedureHijackMixin {
	/** Holds hijack cooldowns through the six eyes cooldown tick as well. */
	@Inject(method = "lambda$execute$0", at = @At("HEAD"))
	private static void cursedfatebraintransplant$holdHijackCooldown(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.holdThroughCooldownTick(entity, capability);
	}

	/**
	 * Fires before each syncPlayerVariables call, so the held values are back in the capability at
	 * the moment it is sent.
	 */
	@Inject(method = "lambda$execute$0", at = @At(value = "INVOKE",
			target = "Lcursedfate/network/CursedfateModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V"))
	private static void cursedfatebraintransplant$restoreHijackCooldownBeforeSync(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.restoreHeldCooldowns(capability);
	}

	/**
	 * Runs on every return path so HijackCooldown can release what it held for this capability; a
	 * thrown exception skips it.
	 */
	@Inject(method = "lambda$execute$0", at = @At("RETURN"))
	private static void cursedfatebraintransplant$releaseHijackCooldown(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.releaseHeldCooldowns(capability);
	}
}
