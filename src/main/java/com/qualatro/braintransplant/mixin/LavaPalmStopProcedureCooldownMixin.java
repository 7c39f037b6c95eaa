/*
 * Rewrites the cooldown argument that LavaPalmStopProcedure.execute passes to
 * AbilityCooldownSetProcedure.execute, scaling it by GROUP_B.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HotbarCooldownMultiplier;

import cursedfate.procedures.LavaPalmStopProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Scales the Lava Palm (stop) cooldown with hotbar cooldown group B. */
@Mixin(value = LavaPalmStopProcedure.class, remap = false)
public class LavaPalmStopProcedureCooldownMixin {

	/**
	 * Unlike the start mixin, this handler has no LavaPalmStartCooldownContext check, so every
	 * matching call is scaled.
	 */
	@ModifyArg(method = "execute", at = @At(value = "INVOKE",
			target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V"), index = 2)
	private static double cursedfatebraintransplant$scaleCooldown(LevelAccessor world, Entity entity, double value) {
		return HotbarCooldownMultiplier.scale(entity, HotbarCooldownMultiplier.GROUP_B, value);
	}
}
