/*
 * Takes over CursedPartnersAbiltiyProcedure's execute call on the server when a player whose real
 * technique is BrainTransplant casts ability 53, and sends the press to
 * CopyCastHandler.handlePress instead. Calls already inside its procedure scope fall through to
 * the original body, as do other abilities and other techniques.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.CopyCastHandler;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.CursedPartnersAbiltiyProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedPartnersAbiltiyProcedure.class, remap = false, priority = 100)
public class CursedPartnersAbiltiyProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$overrideCopy(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // Runs only when m_5776_ is false and the entity is a ServerPlayer; anything else leaves
        // the original procedure untouched.
        if (world.m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // Inside this scope the hook steps aside and the original body runs as written.
        if (ProcedureScope.isInnerPass(CopyCastHandler.CURSED_FATE_COPY_SCOPE)) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // A missing capability falls through, as does any AbilityToCast other than exactly 53.0.
        if (pv == null || pv.AbilityToCast != CopyHotbarBinding.COPY_ABILITY_ID) {
            return;
        }
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            return;
        }
        // Cancelling means the original body never runs for this press; handlePress gets the same
        // position and the player's variables.
        ci.cancel();
        CopyCastHandler.handlePress(world, x, y, z, player, pv);
    }
}
