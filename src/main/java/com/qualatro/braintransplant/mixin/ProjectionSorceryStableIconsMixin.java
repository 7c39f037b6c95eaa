/*
 * Skips ClientPackets.handleClientIcons when the stable technique is set and is not
 * "ProjectionSorcery". In that case AbilityIcons defaults are restored instead of applying the
 * incoming icons.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.client.ClientPackets;
import com.bless.naoyaaddon.skills.AbilityIcons;
import com.qualatro.addonpatcher.ClientStableTechnique;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPackets.class, remap = false)
public class ProjectionSorceryStableIconsMixin {
    @Inject(method = "handleClientIcons(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true)
    private static void cursedfatebraintransplant$useStableTechnique(
            LevelAccessor world, Entity entity, CallbackInfo ci) {
        String s = ClientStableTechnique.get();
        // All three conditions must hold: a stable value exists, it differs from
        // ProjectionSorcery, and OptionalCompat.run for "naoyaaddon" returns true. A null stable
        // value or a false result lets the handler run as normal.
        if (s != null && !ProjectionSorceryCompat.TECHNIQUE_NAME.equals(s)
                && OptionalCompat.run(OptionalCompat.NAOYA_ADDON, () -> AbilityIcons.restoreDefaults())) {
            ci.cancel();
        }
    }
}
