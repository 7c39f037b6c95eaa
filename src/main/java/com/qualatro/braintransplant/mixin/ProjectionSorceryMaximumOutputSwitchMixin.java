/*
 * Opens DashInput's tryTriggerShiftMaxOutputOnTracingCd to flagged Brain Transplant players. The
 * Projection Sorcery gate is widened to include them. The ability id read from a slot is then
 * passed through nativeIdOnClient, so the rest of the method works with the mapped id.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.client.DashInput;
import com.bless.naoyaaddon.skills.Cooldowns;
import com.bless.naoyaaddon.skills.DashSkills;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DashInput.class, remap = false)
public class ProjectionSorceryMaximumOutputSwitchMixin {
    @Redirect(method = "tryTriggerShiftMaxOutputOnTracingCd",
              at = @At(value = "INVOKE",
                       target = "Lcom/bless/naoyaaddon/skills/DashSkills;"
                              + "hasProjectionSorcery(Lnet/minecraft/world/entity/player/Player;)Z"))
    private static boolean cursedfatebraintransplant$brainTransplantMaySwitch(Player p) {
        // Either condition is enough. Unlike the server-side gate in DashSkills, ownership of
        // Maximum Output is not checked here.
        return DashSkills.hasProjectionSorcery(p)
                || ProjectionSorceryCompat.isBrainTransplantOutsideProjection(p);
    }

    @Redirect(method = "tryTriggerShiftMaxOutputOnTracingCd",
              at = @At(value = "INVOKE",
                       target = "Lcom/bless/naoyaaddon/skills/Cooldowns;"
                              + "getAbilityIdInSlot(Lcursedfate/network/CursedfateModVariables$PlayerVariables;I)D"))
    private static double cursedfatebraintransplant$readProjectionDash(
            CursedfateModVariables.PlayerVariables pv, int rawSlot) {
        // The slot is still read through Cooldowns.getAbilityIdInSlot with the same raw slot; only
        // the returned id is mapped.
        return ProjectionSorceryCompat.nativeIdOnClient(Cooldowns.getAbilityIdInSlot(pv, rawSlot));
    }
}
