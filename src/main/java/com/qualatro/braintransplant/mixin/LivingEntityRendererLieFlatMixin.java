/*
 * Applies the same corpse lie-flat transform as the GeckoLib renderer hook to vanilla
 * LivingEntityRenderer instances. It is appended at the end of m_7523_ for entities that
 * BossCorpses.isCorpse accepts.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BossCorpses;
import com.qualatro.braintransplant.compat.JustEnoughBossesCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntityRenderer.class, remap = false)
public class LivingEntityRendererLieFlatMixin {

    @Inject(method = "m_7523_", at = @At("TAIL"))
    private void cursedfatebraintransplant$lieFlat(LivingEntity entity, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, CallbackInfo ci) {
        if (BossCorpses.isCorpse(entity)) {
            float forwardShift = entity.m_20206_() / 2.0F;
            // The 0.03125 reduction applies to every corpse here; with m_20205_ at 0.6 the shift
            // becomes 0.06875.
            float verticalShift = entity.m_20205_() / 6.0F - 0.03125F;
            // No JustEnoughBosses entity check is made here; the extra offset is requested for
            // every corpse, with 0.0F as the last argument to OptionalCompat.call.
            verticalShift += OptionalCompat.call(OptionalCompat.JUST_ENOUGH_BOSSES,
                    () -> JustEnoughBossesCompat.extraLieFlatOffset(entity), 0.0F);
            // Shift, then a 90-degree turn around Axis.f_252529_, the same values the GeckoLib
            // hook uses.
            poseStack.m_85837_(0.0D, verticalShift, -forwardShift);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        }
    }
}
