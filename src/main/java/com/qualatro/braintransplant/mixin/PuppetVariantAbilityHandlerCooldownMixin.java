/*
 * Rescales the tick count that PuppetVariantAbilityHandler.cooldown passes to
 * AbilityCooldownSetProcedure.execute. Argument index 2 is replaced by
 * PuppetBodyCooldown.scale(caster, ticks). The world and caster are captured from the same call so
 * the scale can depend on the caster; the other arguments pass through unchanged.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.PuppetBodyCooldown;
import com.weakerthanman.mechamarurevivalcompat.variant.PuppetVariantAbilityHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = PuppetVariantAbilityHandler.class, remap = false)
public class PuppetVariantAbilityHandlerCooldownMixin {
    @ModifyArg(method = "cooldown",
               at = @At(value = "INVOKE",
                        target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;"
                               + "execute(Lnet/minecraft/world/level/LevelAccessor;"
                               + "Lnet/minecraft/world/entity/Entity;D)V"),
               index = 2)
    private static double cursedfatebraintransplant$extendCooldown(LevelAccessor world, Entity caster, double ticks) {
        // Whatever scale returns becomes the cooldown as given; no bounds are applied here.
        return PuppetBodyCooldown.scale(caster, ticks);
    }
}
