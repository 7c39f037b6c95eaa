/*
 * Overrides DummyPlayer's m_36170_ check for a PlayerModelPart whenever
 * ClientDisguiseRegistry.corpseLookOf returns a look for this entity.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;

import de.maxhenkel.corpse.entities.DummyPlayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the death's skin layers to this client corpse entity without inheriting the
 * wearer's saved preferences.
 */
@Mixin(value = DummyPlayer.class, remap = false)
public abstract class CorpseDummyPlayerLayersMixin {
	@Inject(method = "m_36170_", at = @At("HEAD"), cancellable = true)
	private void cursedfatebraintransplant$deathLookLayers(PlayerModelPart part,
			CallbackInfoReturnable<Boolean> cir) {
		ClientDisguiseRegistry.DisguiseInfo look =
				ClientDisguiseRegistry.corpseLookOf((Player) (Object) this);
		// With no look, or a negative layers value, the original method answers. Otherwise all of
		// the part's bits must be set: layers 5 with part bits 4 gives true, and with part bits 2
		// gives false.
		if (look != null && look.layers() >= 0) {
			cir.setReturnValue((look.layers() & part.m_36445_()) == part.m_36445_());
		}
	}
}
