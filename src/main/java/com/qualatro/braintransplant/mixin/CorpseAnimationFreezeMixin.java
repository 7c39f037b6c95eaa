/*
 * Cancels GeckoLib's AnimationController.process at its head whenever the controller's animatable
 * is an Entity that BossCorpses.isCorpse reports as a corpse, so none of process's work on the
 * bones runs for that call.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BossCorpses;

import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.state.BoneSnapshot;

@Mixin(value = AnimationController.class, remap = false)
public class CorpseAnimationFreezeMixin {
	/**
	 * Shadow of the controller's own field, giving the hook the object this controller animates
	 * without any extra lookup.
	 */
	@Shadow
	@Final
	protected GeoAnimatable animatable;

	@Inject(method = "process", at = @At("HEAD"), cancellable = true)
	private void cursedfatebraintransplant$freeze(CoreGeoModel<?> model, AnimationState<?> state,
			Map<String, CoreGeoBone> bones, Map<String, BoneSnapshot> snapshots, double seconds,
			boolean crashIfMissingBone, CallbackInfo ci) {
		// Animatables that are not entities, and entities that are not corpses, fall through and
		// are processed as usual.
		if (animatable instanceof Entity entity && BossCorpses.isCorpse(entity)) {
			ci.cancel();
		}
	}
}
