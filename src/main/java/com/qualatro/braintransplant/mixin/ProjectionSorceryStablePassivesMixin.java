/*
 * Answers DashSkills.hasProjectionSorcery from ClientStableTechnique: true only when the stable
 * value is "ProjectionSorcery". This applies only to a non-null player passing both the
 * m_9236_().m_5776_() and m_7578_() checks, and only while a stable value is set. Otherwise the
 * original method decides.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.skills.DashSkills;
import com.qualatro.addonpatcher.ClientStableTechnique;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DashSkills.class, remap = false)
public class ProjectionSorceryStablePassivesMixin {
    @Inject(method = "hasProjectionSorcery(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$useStableTechnique(
            Player p, CallbackInfoReturnable<Boolean> cir) {
        if (p == null || !p.m_9236_().m_5776_() || !p.m_7578_()) return;
        String s = ClientStableTechnique.get();
        if (s != null) cir.setReturnValue(ProjectionSorceryCompat.TECHNIQUE_NAME.equals(s));
    }
}
