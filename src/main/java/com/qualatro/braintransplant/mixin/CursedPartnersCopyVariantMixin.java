/*
 * Redirects Abilitys2Procedure's execute call to CopyCastHandler.handlePress when, on the server,
 * a player with the BrainTransplant real technique has AbilityToCast set to 9002. The checks run
 * in the same order as in CursedPartnersAbiltiyProcedureMixin, but no procedure scope is
 * consulted, so every matching call is taken over.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.CopyCastHandler;
import com.qualatro.braintransplant.CopyHotbarBinding;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.Abilitys2Procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Abilitys2Procedure.class, remap = false)
public class CursedPartnersCopyVariantMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$onCursedPartnersCopy(LevelAccessor world, double x, double y,
            double z, Entity entity, CallbackInfo ci) {
        if (world.m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // Only an exact 9002.0 qualifies; a missing capability also leaves the original running.
        if (pv == null || pv.AbilityToCast != CopyHotbarBinding.CURSED_PARTNERS_VARIANT_ABILITY_ID) {
            return;
        }
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            return;
        }
        // The original execute body is skipped for every matching call.
        ci.cancel();
        CopyCastHandler.handlePress(world, x, y, z, player, pv);
    }
}
