/*
 * Applies PuppetBodyCooldown scaling to the cooldown that MechSheildStopProcedure hands to
 * AbilityCooldownSetProcedure. Only argument index 2, the double, is replaced; the world and
 * entity pass through unchanged, and the entity also decides the scaling.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.PuppetBodyCooldown;

import cursedfate.procedures.MechSheildStopProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = MechSheildStopProcedure.class, remap = false)
public class MechSheildStopProcedureCooldownMixin {

    @ModifyArg(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;" +
                            "execute(Lnet/minecraft/world/level/LevelAccessor;" +
                            "Lnet/minecraft/world/entity/Entity;D)V"),
            index = 2
    )
    private static double cursedfatebraintransplant$extendCooldown(LevelAccessor world, Entity entity, double cooldown) {
        // Whatever this returns becomes the cooldown stored by AbilityCooldownSetProcedure, so
        // returning cooldown unchanged leaves the procedure's own value in place.
        return PuppetBodyCooldown.scale(entity, cooldown);
    }
}
