/*
 * Stops GeckoLib animation controllers from processing when their animatable is an entity that a
 * loaded compat layer reports as a tracked body. It checks Projection Sorcery first, then Just
 * Enough Bosses. Each compat is consulted only if its loaded flag is set. Cancelling at the head
 * skips the controller's whole processing step for that call.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.compat.JustEnoughBossesCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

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

/**
 * Freezes GeckoLib animations on bodies tracked by the Projection
 * Sorcery and Just Enough Bosses compat.
 */
@Mixin(value = AnimationController.class, remap = false)
public class ProjectionSorceryAnimationFreezeMixin {

	/**
	 * Shadowed so the injected handler can read the controller's owner. It is the only input used
	 * to decide whether to freeze.
	 */
	@Shadow
	@Final
	protected GeoAnimatable animatable;

	@Inject(method = "process", at = @At("HEAD"), cancellable = true)
	private void cursedfatebraintransplant$freeze(CoreGeoModel<?> model, AnimationState<?> state,
												  Map<String, CoreGeoBone> bones, Map<String, BoneSnapshot> snapshots,
												  double seconds, boolean crashIfMissingBone, CallbackInfo ci) {
		// Animatables that are not entities are never frozen and process normally. The pattern
		// also binds the entity for the compat lookups below.
		if (!(animatable instanceof Entity entity))
			return;
		
		// Skip the controller's processing so the tracked body's animations stay frozen
		if (BrainTransplantAddon.NAOYAADDON_LOADED
				&& ProjectionSorceryCompat.isTrackedBody(entity)) {
			ci.cancel();
			// Returning here avoids a second, redundant lookup once processing is already
			// cancelled.
			return;
		}

		// Reached when the first compat did not freeze the entity, either because its addon is
		// absent or because the entity is untracked there.
		if (BrainTransplantAddon.JUSTENOUGHBOSSES_LOADED
				&& JustEnoughBossesCompat.isTrackedBody(entity)) {
			ci.cancel();
		}
	}
}
