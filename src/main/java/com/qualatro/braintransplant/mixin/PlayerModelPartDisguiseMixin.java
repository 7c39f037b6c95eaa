/*
 * Overrides the player's model-part check m_36170_ with the layer mask of a disguise that
 * ClientDisguiseRegistry holds for this player. With no disguise, or a negative layer value, the
 * hook returns without setting a value and the original method decides.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Player.class, remap = false)
public abstract class PlayerModelPartDisguiseMixin {
    @Inject(method = "m_36170_", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$disguiseModelParts(PlayerModelPart part, CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        // Returns early unless self.m_9236_().m_5776_() holds, so the override never applies
        // otherwise.
        if (!self.m_9236_().m_5776_()) return;
        ClientDisguiseRegistry.DisguiseInfo disguise = ClientDisguiseRegistry.lookOf(self);
        if (disguise == null || disguise.layers() < 0) return;
        // A part counts as shown only when all of its bits are set in the mask. For example,
        // layers 0b0101 with part bit 0b0100 gives 0b0100 == 0b0100, so true, while part bit
        // 0b0010 gives 0, so false.
        cir.setReturnValue((disguise.layers() & part.m_36445_()) == part.m_36445_());
    }
}
