/*
 * Hooks the start of Abilitys2Procedure.execute so that, for a ServerPlayer whose selected ability
 * equals the addon's ID and whose real technique (looked up through BrainTransplantDisguise)
 * matches the addon's name, the original procedure is cancelled and BrainTransplantAbility.use
 * runs instead; every other call falls through unchanged.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAbility;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;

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
public class Abilitys2ProcedureMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedfatebraintransplant$onCustomAbility(
		LevelAccessor world,
		double x,
		double y,
		double z,
		Entity entity,
		CallbackInfo ci
	) {
		// Returning without cancelling lets the original procedure run when world.m_5776_() is
		// true or the entity is not a ServerPlayer.
		if (world.m_5776_() || !(entity instanceof ServerPlayer player)) {
			return;
		}

		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
			.orElse(null);
		// A missing capability becomes null through orElse, so it counts as no match rather than
		// failing.
		if (pv == null
			|| pv.AbilityToCast != BrainTransplantAddon.ABILITY_ID
			|| !BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(entity))) {
			return;
		}

		// Cancelling needs cancellable = true on the injection and stops the original body from
		// also handling this ability.
		ci.cancel();
		BrainTransplantAbility.use(player);
	}
}
