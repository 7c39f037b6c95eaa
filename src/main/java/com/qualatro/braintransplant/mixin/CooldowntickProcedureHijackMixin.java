/*
 * Hooks three points of the lambda inside CooldowntickProcedure.execute that receives the entity
 * and its PlayerVariables, and hands each one to HijackCooldown. HEAD starts the hold before any
 * of the tick's own work, and RETURN ends it last. The restore runs only when the lambda actually
 * reaches a syncPlayerVariables call. With remap = false, the lambda's name and the sync
 * descriptor must match the procedure class exactly.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HijackCooldown;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.CooldowntickProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CooldowntickProcedure.class, remap = false)
public class CooldowntickProcedureHijackMixin {
	/**
	 * Holds hijack cooldowns through the cooldown tick, restores them right before the
	 * capability sync and releases them when the tick returns.
	 */
	@Inject(method = "lambda$execute$0", at = @At("HEAD"))
	private static void cursedfatebraintransplant$holdHijackCooldown(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.holdThroughCooldownTick(entity, capability);
	}

	/**
	 * With no ordinal given, this fires before every syncPlayerVariables call in the lambda, so
	 * each sync sends the restored values.
	 */
	@Inject(method = "lambda$execute$0", at = @At(value = "INVOKE",
			target = "Lcursedfate/network/CursedfateModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V"))
	private static void cursedfatebraintransplant$restoreHijackCooldownBeforeSync(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.restoreHeldCooldowns(capability);
	}

	/**
	 * RETURN covers every return statement, including early ones, but an exception thrown inside
	 * the lambda bypasses it.
	 */
	@Inject(method = "lambda$execute$0", at = @At("RETURN"))
	private static void cursedfatebraintransplant$releaseHijackCooldown(Entity entity,
			CursedfateModVariables.PlayerVariables capability, CallbackInfo ci) {
		HijackCooldown.releaseHeldCooldowns(capability);
	}
}
