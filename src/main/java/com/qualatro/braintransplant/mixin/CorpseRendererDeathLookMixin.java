/*
 * Brackets the Corpse mod's corpse draw with ClientDisguiseRegistry.beginCorpseRender and
 * endCorpseRender, as BrainTransplantCorpseRenderer does for the mod's own corpse, so the
 * DummyPlayer drawn inside takes the death look that CorpseLookPacket stored for that corpse id.
 * A corpse with no stored look keeps its owner's own look.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.entities.CorpseRenderer;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CorpseRenderer.class, remap = false)
public class CorpseRendererDeathLookMixin {
	private static final String RENDER = "m_7392_(Lde/maxhenkel/corpse/entities/CorpseEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;"
			+ "Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

	@Inject(method = RENDER, at = @At("HEAD"))
	private void cursedfatebraintransplant$beginDeathLook(CorpseEntity corpse, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
		ClientDisguiseRegistry.beginCorpseRender(corpse.m_19879_());
	}

	@Inject(method = RENDER, at = @At("RETURN"))
	private void cursedfatebraintransplant$endDeathLook(CorpseEntity corpse, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
		ClientDisguiseRegistry.endCorpseRender();
	}
}
