/*
 * Wraps MeditationHandler's player-tick handler so NaturalRegenWeightPenalty sees the same player
 * on both sides of it. captureBefore runs before any of the handler's code, and
 * applyPenaltyIfAtCap runs after it. Anything the handler changes during the tick therefore falls
 * between the two calls, so they must stay paired.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.NaturalRegenWeightPenalty;
import com.skala.cfaddmod.event.handlers.MeditationHandler;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MeditationHandler.class, remap = false)
public class MeditationRegenPenaltyMixin {
    @Inject(method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At("HEAD"))
    private static void cursedfatebraintransplant$captureBefore(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        NaturalRegenWeightPenalty.captureBefore(event.player);
    }

    /**
     * RETURN matches every return instruction in onPlayerTick, so the penalty step runs whichever
     * exit the handler takes, including early returns.
     */
    @Inject(method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At("RETURN"))
    private static void cursedfatebraintransplant$applyPenalty(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        NaturalRegenWeightPenalty.applyPenaltyIfAtCap(event.player);
    }
}
