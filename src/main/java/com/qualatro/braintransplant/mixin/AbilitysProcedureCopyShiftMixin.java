/*
 * Hooks the head of every AbilitysProcedure.execute call, and only while a ProcedureScope is open
 * does it call CopyShiftIdentitySwap.beforeCast for the entity. The matching afterCast is queued
 * with ProcedureScope.defer, which pairs the swap's undo with the scope rather than with this
 * call.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.CopyShiftIdentitySwap;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.procedures.AbilitysProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies {@link CopyShiftIdentitySwap} for the duration of a scoped cast.
 */
@Mixin(value = AbilitysProcedure.class, remap = false)
public class AbilitysProcedureCopyShiftMixin {
    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfatebraintransplant$maskCopyForShift(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Only inside an open procedure scope: swap before the cast and swap back
        // when the scope closes.
        if (!ProcedureScope.isOpen())
            return;
        CopyShiftIdentitySwap.beforeCast(entity);
        // If beforeCast throws, this defer is never queued, so no afterCast runs for that cast.
        ProcedureScope.defer(() -> CopyShiftIdentitySwap.afterCast(entity));
    }
}
