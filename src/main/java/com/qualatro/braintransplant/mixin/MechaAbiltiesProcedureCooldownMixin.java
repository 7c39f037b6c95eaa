/*
 * Routes the cooldown that MechaAbiltiesProcedure.execute passes to AbilityCooldownSetProcedure
 * through PuppetBodyCooldown.scale. The injection targets the third argument, index 2, of every
 * matching call in execute, so each cooldown that procedure sets is rescaled the same way.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.PuppetBodyCooldown;

import cursedfate.procedures.MechaAbiltiesProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = MechaAbiltiesProcedure.class, remap = false)
public class MechaAbiltiesProcedureCooldownMixin {

    @ModifyArg(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;" +
                            "execute(Lnet/minecraft/world/level/LevelAccessor;" +
                            "Lnet/minecraft/world/entity/Entity;D)V"),
            index = 2
    )
    private static double cursedfatebraintransplant$extendCooldown(LevelAccessor world, Entity entity, double cooldown) {
        // The entity given to the cooldown call is the one checked by the scaling, and its result
        // replaces the original cooldown argument.
        return PuppetBodyCooldown.scale(entity, cooldown);
    }
}
