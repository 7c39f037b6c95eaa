/*
 * Cancels the player-variables sync at its start whenever MaximumOutputScope reports this
 * variables object and the given entity as mid-suppression. In every other case the original sync
 * runs unchanged.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedfateModVariables.PlayerVariables.class, remap = false)
public class PlayerVariablesSyncSuppressionMixin {

	@Inject(
			method = "syncPlayerVariables",
			at = @At("HEAD"),
			cancellable = true
	)
	private void cursedfatebraintransplant$skipMidSuppressionSync(Entity entity, CallbackInfo ci) {
		// The cast through Object lets the mixin refer to itself as the PlayerVariables instance
		// it is merged into at runtime.
		CursedfateModVariables.PlayerVariables self = (CursedfateModVariables.PlayerVariables) (Object) this;
		if (MaximumOutputScope.isMidSuppression(self, entity)) {
			ci.cancel();
		}
	}
}
