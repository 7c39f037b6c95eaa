/*
 * Rewrites the cooldown value that the procedure's execute passes to
 * AbilityCooldownSetProcedure.execute, just before that call runs.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HotbarCooldownMultiplier;

import cursedfate.procedures.PrivatePureLoveTrainProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Scales the cooldowns of abilities 38 and 39 using HotbarCooldownMultiplier group A.
 */
@Mixin(value = PrivatePureLoveTrainProcedure.class, remap = false)
public class PrivatePureLoveTrainProcedureCooldownMixin {

	/**
	 * index = 2 selects the double cooldown, the third parameter of the targeted call. The handler
	 * receives all three arguments but returns only the replacement for that one.
	 */
	@ModifyArg(
			method = "execute",
			at = @At(value = "INVOKE", target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V"),
			index = 2
	)
	private static double cursedfatebraintransplant$scaleCooldown(LevelAccessor world, Entity entity, double cooldown) {
		double scaled = HotbarCooldownMultiplier.scaleIfAbility(entity, 38.0D, HotbarCooldownMultiplier.GROUP_A, cooldown);
		// The second check is given the first check's result rather than the original cooldown, so
		// the value passed on reflects both lookups in order.
		return HotbarCooldownMultiplier.scaleIfAbility(entity, 39.0D, HotbarCooldownMultiplier.GROUP_A, scaled);
	}
}
