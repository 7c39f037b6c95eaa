/*
 * Short-circuits both GeckoLib animation predicates of the Gojo showdown entity at their head.
 * When GojoBrainTransplantEvents.isBody reports this instance as a body, each predicate returns
 * PlayState.STOP and the original never runs. Otherwise the original logic decides the animation
 * state.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.GojoBrainTransplantEvents;

import cursedfate.entity.ShinjukuShowdownGojoaEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Stops both the movement and the procedure animation predicates while the
 * entity is a brain transplant body.
 */
@Mixin(value = ShinjukuShowdownGojoaEntity.class, remap = false)
public class ShinjukuShowdownGojoaEntityMixin {

	@Inject(method = "movementPredicate", at = @At("HEAD"), cancellable = true)
	private void cursedfatebraintransplant$freezeMovement(
			AnimationState<?> event, CallbackInfoReturnable<PlayState> cir) {
		// The cast through Object is needed because this has the mixin's type at compile time. At
		// runtime it is the target entity.
		if (GojoBrainTransplantEvents.isBody((ShinjukuShowdownGojoaEntity) (Object) this))
			cir.setReturnValue(PlayState.STOP);
	}

	/**
	 * Blocking only the movement predicate would still let procedure-driven animations play, so
	 * this predicate is stopped under the same test.
	 */
	@Inject(method = "procedurePredicate", at = @At("HEAD"), cancellable = true)
	private void cursedfatebraintransplant$freezeProcedure(
			AnimationState<?> event, CallbackInfoReturnable<PlayState> cir) {
		if (GojoBrainTransplantEvents.isBody((ShinjukuShowdownGojoaEntity) (Object) this))
			cir.setReturnValue(PlayState.STOP);
	}
}
