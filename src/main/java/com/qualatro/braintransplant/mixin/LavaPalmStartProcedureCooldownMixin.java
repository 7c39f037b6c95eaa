package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HotbarCooldownMultiplier;
import com.qualatro.braintransplant.LavaPalmStartCooldownContext;

import cursedfate.procedures.LavaPalmStartProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Scales the Lava Palm (start) cooldown with hotbar cooldown group B. */
@Mixin(value = LavaPalmStartProcedure.class, remap = false)
public class LavaPalmStartProcedureCooldownMixin {

	/**
	 * Replaces argument index 2, the double cooldown, of every AbilityCooldownSetProcedure.execute
	 * call made inside execute. The cooldown actually set is the group B scaled value.
	 */
	@ModifyArg(method = "execute", at = @At(value = "INVOKE",
			target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V"), index = 2)
	private static double cursedfatebraintransplant$scaleCooldown(LevelAccessor world, Entity entity, double value) {
		// Inside the tick's Lava Palm start context the cooldown setter scales it already.
		if (LavaPalmStartCooldownContext.isCaster(entity)) return value;
		return HotbarCooldownMultiplier.scale(entity, HotbarCooldownMultiplier.GROUP_B, value);
	}
}
