/*
 * Rewrites one argument of the cooldown call made inside the served soul start procedure. The
 * value the procedure computed is scaled through HotbarCooldownMultiplier before
 * AbilityCooldownSetProcedure ever receives it.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HotbarCooldownMultiplier;

import cursedfate.procedures.ServedSoulStartProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Scales the cooldown passed to AbilityCooldownSetProcedure with the
 * Group B hotbar cooldown multiplier.
 */
@Mixin(value = ServedSoulStartProcedure.class, remap = false)
public class ServedSoulStartProcedureCooldownMixin {

	/**
	 * Index 2 selects the double cooldown, the third parameter of the target execute. With no
	 * ordinal given, every matching call inside execute is rewritten.
	 */
	@ModifyArg(method = "execute", at = @At(value = "INVOKE",
			target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V"),
			index = 2)
	private static double cursedfatebraintransplant$scaleCooldown(
			LevelAccessor world, Entity entity, double cooldown) {
		// The world and entity parameters mirror the target call's arguments so Mixin can capture
		// them. Only entity and the cooldown are passed on to the scaler.
		return HotbarCooldownMultiplier.scale(entity, HotbarCooldownMultiplier.GROUP_B, cooldown);
	}
}
