/*
 * Makes the Ten Shadows addon's technique check also answer true for players who borrow Ten
 * Shadows through Brain Transplant. It runs when that check returns and reads client state in one
 * branch and server player state in the other.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Borrows Ten Shadows for Brain Transplant hosts.
 */
@Pseudo
@Mixin(targets = "com.tenshadows.addon.tenshadows.TSEvents", remap = false)
public class TenShadowsHostTechniqueMixin {
	/**
	 * Technique id compared against the unlocked, locked-slot and active-copy technique strings.
	 */
	private static final String TEN_SHADOWS = "TenShadows";

	@Inject(method = "hasTechnique(Lnet/minecraft/world/entity/player/Player;)Z", at = @At("RETURN"), cancellable = true, remap = false)
	private static void cursedfatebraintransplant$hostHasTenShadows(Player entity, CallbackInfoReturnable<Boolean> cir) {
		// A true original result or a null player is left alone, so this hook can only turn false
		// into true and never the reverse.
		if (cir.getReturnValueZ() || entity == null)
			return;
		boolean borrowed;
		if (entity.m_9236_().m_5776_()) {
			borrowed = ClientBrainTransplantState.borrowsTechnique(entity, TEN_SHADOWS);
		} else {
			// Only the server branch demands that the real technique be BrainTransplant; anyone
			// else keeps the false result.
			if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(entity)))
				return;
			borrowed = cursedfatebraintransplant$borrowsOnServer(entity);
		}
		if (borrowed)
			cir.setReturnValue(true);
	}

	@Unique
	private static boolean cursedfatebraintransplant$borrowsOnServer(Player player) {
		if (TEN_SHADOWS.equals(BrainTransplantPlayerState.getUnlockedTechnique(player)))
			return true;
		// Slots 1 to 5 are scanned, and a slot counts only if its locked ability is nonzero and
		// its technique is Ten Shadows.
		for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; slot++) {
			if (BrainTransplantPlayerState.getLockedAbility(player, slot) != 0
					&& TEN_SHADOWS.equals(BrainTransplantPlayerState.getLockedAbilityTechnique(player, slot)))
				return true;
		}
		// With no match in the unlocked technique or any slot, the active copy technique decides.
		return TEN_SHADOWS.equals(BrainTransplantPlayerState.getActiveCopyTechnique(player));
	}
}
