/*
 * Brackets the LavaPalmStartProcedure.execute call inside AbilityTicks5Procedure.execute with
 * LavaPalmStartCooldownContext.begin and end, so the context is set for the entity only while that
 * nested call runs. A third hook at the head of every tick calls end first. This means a context
 * left open by an earlier tick does not carry into this one, for example when the nested call
 * threw before the after-hook could run.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.LavaPalmStartCooldownContext;

import cursedfate.procedures.AbilityTicks5Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the Lava Palm start cooldown context only around
 * {@code LavaPalmStartProcedure.execute(...)}; it is cleared at the head of every tick.
 */
@Mixin(value = AbilityTicks5Procedure.class, remap = false)
public class AbilityTicks5ProcedureLavaPalmMixin {
    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfatebraintransplant$clearLavaPalmStartContext(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        LavaPalmStartCooldownContext.end();
    }

    /**
     * Runs just before each call to LavaPalmStartProcedure.execute and passes the tick's own
     * entity argument to begin.
     */
    @Inject(method = "execute", at = @At(
            value = "INVOKE",
            target = "Lcursedfate/procedures/LavaPalmStartProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"))
    private static void cursedfatebraintransplant$beginLavaPalmStart(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        LavaPalmStartCooldownContext.begin(entity);
    }

    /**
     * Shift.AFTER places this right after the call returns. It does not run if the call throws,
     * which is why the head hook also ends the context.
     */
    @Inject(method = "execute", at = @At(
            value = "INVOKE",
            target = "Lcursedfate/procedures/LavaPalmStartProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            shift = At.Shift.AFTER))
    private static void cursedfatebraintransplant$endLavaPalmStart(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        LavaPalmStartCooldownContext.end();
    }
}
