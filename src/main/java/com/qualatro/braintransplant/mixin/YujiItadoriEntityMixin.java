/*
 * While an Itadori entity is marked as a brain transplant body, its movement and procedure
 * animation predicates are cut off at HEAD and return STOP. The entity's own predicate code then
 * does not run, so those controllers stay stopped.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.YujiBrainTransplantEvents;

import cursedfate.entity.YujiItadoriEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Stops the entity's own movement and procedure animation controllers while it serves as a brain
 * transplant body.
 */
@Mixin(value = YujiItadoriEntity.class, remap = false)
public class YujiItadoriEntityMixin {
    @Inject(method = "movementPredicate", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$freezeMovement(AnimationState<?> event, CallbackInfoReturnable<PlayState> cir) {
        // The double cast through Object is needed because the mixin class is not a subtype of the
        // target type at compile time; at runtime this is the entity.
        if (YujiBrainTransplantEvents.isBody((YujiItadoriEntity) (Object) this))
            cir.setReturnValue(PlayState.STOP);
    }

    @Inject(method = "procedurePredicate", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$freezeProcedure(AnimationState<?> event, CallbackInfoReturnable<PlayState> cir) {
        if (YujiBrainTransplantEvents.isBody((YujiItadoriEntity) (Object) this))
            cir.setReturnValue(PlayState.STOP);
    }
}
