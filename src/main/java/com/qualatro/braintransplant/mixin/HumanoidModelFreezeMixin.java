/*
 * Freezes HumanoidModel poses for entities that BossCorpses.isCorpse marks as corpses. Each
 * m_6973_ call is replaced with a nested call whose five animation floats are all zero. A
 * per-model flag marks the nested call, so it runs the original method instead of being caught
 * again.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BossCorpses;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public class HumanoidModelFreezeMixin {

    /**
     * True only while the nested zeroed call is running on this model instance.
     */
    @Unique
    private boolean cursedfatebraintransplant$restPosing;

    @Inject(
            method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("HEAD"),
            cancellable = true)
    private void cursedfatebraintransplant$freeze(LivingEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (cursedfatebraintransplant$restPosing || !BossCorpses.isCorpse(entity)) {
            return;
        }
        // Re-enter the pose setup with all animation inputs zeroed; the flag lets that inner call run normally.
        cursedfatebraintransplant$restPosing = true;
        // finally clears the flag even if the nested call throws; otherwise every later call on
        // this model would bypass the freeze.
        try {
            ((HumanoidModel) (Object) this).m_6973_(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        } finally {
            cursedfatebraintransplant$restPosing = false;
        }
        // Cancelling drops the original call with the real animation values, so only the zeroed
        // pose is applied.
        ci.cancel();
    }
}
