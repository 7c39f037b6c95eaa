/*
 * For a player with a host technique, the outer call of the finger procedure re-invokes it inside
 * ProcedureScope under SCOPE and cancels itself. The inner call applies the BrainTransplant
 * disguise in scope and then lets the original body run, so the body executes once, disguised.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.procedures.SukunasFingerPlayerFinishesUsingItemProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SukunasFingerPlayerFinishesUsingItemProcedure.class, remap = false, priority = 100)
public class SukunasFingerPlayerFinishesUsingItemProcedureMixin {
	/**
	 * This key ties run to isInnerPass, so both must use this one constant.
	 */
	private static final String SCOPE = "cursedfate_brain_transplant:sukunas_finger_finishes_using_item_procedure";

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true)
	private static void cursedfatebraintransplant$disguise(Entity entity, CallbackInfo ci) {
		if (ProcedureScope.isInnerPass(SCOPE)) {
			if (cursedfatebraintransplant$hasHost(entity))
				BrainTransplantDisguise.applyInScope(entity);
			// Returning without cancelling lets the original body run inside the scope.
			return;
		}
		if (!cursedfatebraintransplant$hasHost(entity))
			return;
		// Re-run the procedure inside the scope so the inner pass applies the disguise.
		ProcedureScope.run(SCOPE, () -> SukunasFingerPlayerFinishesUsingItemProcedure.execute(entity));
		ci.cancel();
	}

	private static boolean cursedfatebraintransplant$hasHost(Entity entity) {
		if (!(entity instanceof Player player))
			return false;
		// Server players read the stored unlocked technique; any other player reads the
		// client-side copy.
		String host = entity instanceof ServerPlayer
				? BrainTransplantPlayerState.getUnlockedTechnique(player)
				: ClientBrainTransplantState.getUnlockedTechnique();
		return !host.isEmpty();
	}
}
