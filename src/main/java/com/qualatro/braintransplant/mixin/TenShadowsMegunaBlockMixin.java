/*
 * Cancels the Ten Shadows addon's Meguna mode toggle before it runs for any player whose real
 * technique is BrainTransplant. The check happens at the head of toggleMode, so none of the
 * original method's effects take place for those players.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.tenshadows.addon.tenshadows.Meguna", remap = false)
public class TenShadowsMegunaBlockMixin {
    @Inject(method = {"toggleMode(Lnet/minecraft/server/level/ServerPlayer;)V"}, at = {@At("HEAD")}, cancellable = true, remap = false)
    private static void cursedfatebraintransplant$blockForBrainTransplant(ServerPlayer player, CallbackInfo ci) {
        // A null player is not cancelled and goes on to the original method unchanged.
        if (player == null)
            return;
        String realTechnique = BrainTransplantDisguise.realTechnique(player);
        // Only an exact BrainTransplant match cancels; a null or different technique lets the
        // toggle proceed.
        if (BrainTransplantAddon.TECHNIQUE_NAME.equals(realTechnique))
            ci.cancel();
    }
}
