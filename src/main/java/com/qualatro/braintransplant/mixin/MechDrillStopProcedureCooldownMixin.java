/*
 * Rescales the cooldown that MechDrillStopProcedure sets. The ModifyArg replaces argument index 2,
 * the double cooldown, in the AbilityCooldownSetProcedure.execute call inside execute, so the
 * procedure passes on whatever PuppetBodyCooldown.scale returns for the same entity.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.PuppetBodyCooldown;

import cursedfate.procedures.MechDrillStopProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = MechDrillStopProcedure.class, remap = false)
public class MechDrillStopProcedureCooldownMixin {

    /**
     * The world and entity parameters mirror the call's first two arguments, and only the cooldown
     * value is changed.
     */
    @ModifyArg(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;" +
                            "execute(Lnet/minecraft/world/level/LevelAccessor;" +
                            "Lnet/minecraft/world/entity/Entity;D)V"),
            index = 2
    )
    private static double cursedfatebraintransplant$extendCooldown(LevelAccessor world, Entity entity, double cooldown) {
        return PuppetBodyCooldown.scale(entity, cooldown);
    }
}
