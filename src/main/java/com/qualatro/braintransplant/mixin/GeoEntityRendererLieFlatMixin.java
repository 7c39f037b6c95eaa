/*
 * Changes how GeckoLib entity renderers draw entities that BossCorpses.isCorpse marks as corpses.
 * getDeathMaxRotation returns zero for them. After applyRotations, the pose stack is shifted and
 * turned by 90 degrees, with an extra adjustment for entities that JustEnoughBossesCompat
 * recognises.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BossCorpses;
import com.qualatro.braintransplant.compat.JustEnoughBossesCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mixin(value = GeoEntityRenderer.class, remap = false)
public class GeoEntityRendererLieFlatMixin {

    @Inject(method = "getDeathMaxRotation", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$disableBuiltInTip(Entity animatable, CallbackInfoReturnable<Float> cir) {
        // For corpses the original method is skipped and 0.0F is returned; other entities keep the
        // original value.
        if (BossCorpses.isCorpse(animatable)) {
            cir.setReturnValue(0.0F);
        }
    }

    @Inject(method = "applyRotations", at = @At("TAIL"))
    private void cursedfatebraintransplant$lieFlat(Entity animatable, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, CallbackInfo ci) {
        if (BossCorpses.isCorpse(animatable)) {
            // Example: if m_20206_ returns 2.0 and m_20205_ returns 0.6, forwardShift is 1.0 and
            // verticalShift starts at 0.1.
            float forwardShift = animatable.m_20206_() / 2.0F;
            float verticalShift = animatable.m_20205_() / 6.0F;
            boolean justEnoughBosses = OptionalCompat.call(OptionalCompat.JUST_ENOUGH_BOSSES,
                    () -> JustEnoughBossesCompat.isJustEnoughBossesEntity(animatable), false);
            // Only JustEnoughBosses entities get the 0.03125 reduction and the per-entity extra
            // offset; for the example above that gives 0.06875 plus whatever extraLieFlatOffset
            // returns.
            if (justEnoughBosses) {
                verticalShift -= 0.03125F;
                verticalShift += OptionalCompat.call(OptionalCompat.JUST_ENOUGH_BOSSES,
                        () -> JustEnoughBossesCompat.extraLieFlatOffset(animatable), 0.0F);
            }
            // Runs at TAIL, so the shift and the 90-degree turn are applied on top of the
            // rotations the renderer already set up.
            poseStack.m_85837_(0.0D, verticalShift, -forwardShift);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        }
    }
}
