/*
 * Brackets each stat tick. The stat values are captured before the tick runs, and after it the
 * regen penalty, the Heavenly Restriction hook and the damage mastery observer run in that order.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.HeavenlyRestrictionHost;
import com.qualatro.braintransplant.NaturalRegenWeightPenalty;

import cursedfate.procedures.StatTicksProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the stats before each stat tick and, after it, applies the technique-weight regen penalty
 * and the Heavenly Restriction and damage mastery hooks.
 */
@Mixin(value = StatTicksProcedure.class, remap = false)
public class StatTicksProcedureMixin {
    /**
     * Must run at HEAD so the snapshot reflects the stats before this tick changes them.
     */
    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfatebraintransplant$captureBefore(Entity entity, CallbackInfo ci) {
        NaturalRegenWeightPenalty.captureBefore(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private static void cursedfatebraintransplant$applyWeightPenalty(Entity entity, CallbackInfo ci) {
        // The penalty step runs first, so the two hooks after it see the stats with the penalty
        // already applied.
        NaturalRegenWeightPenalty.applyPenaltyIfAtCap(entity);
        HeavenlyRestrictionHost.onStatTicksReturn(entity);
        DamageMastery.observe(entity);
    }
}
