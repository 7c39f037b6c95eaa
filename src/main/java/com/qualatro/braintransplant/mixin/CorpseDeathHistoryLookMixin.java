/*
 * Runs after the DeathHistoryScreen lambda that produces a DummyPlayer for a Death, and registers
 * that dummy with ClientDisguiseRegistry.setHistoryLook. A null stored look registers null;
 * otherwise the tag's uuid, name and layers entries become a DisguiseInfo.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;
import com.qualatro.braintransplant.compat.DeathLookHolder;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.DummyPlayer;
import de.maxhenkel.corpse.gui.DeathHistoryScreen;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DeathHistoryScreen.class, remap = false)
public class CorpseDeathHistoryLookMixin {
	@Inject(method = "lambda$renderLabels$4", at = @At("RETURN"))
	private void cursedfatebraintransplant$applyDeathLook(Death death,
			CallbackInfoReturnable<DummyPlayer> cir) {
		// The cast holds because CorpseDeathLookMixin makes every Death implement DeathLookHolder.
		CompoundTag look = ((DeathLookHolder) death).cursedfatebraintransplant$getDeathLook();
		ClientDisguiseRegistry.setHistoryLook(cir.getReturnValue(), look == null ? null
				: new ClientDisguiseRegistry.DisguiseInfo(look.m_128342_("uuid"),
						look.m_128461_("name"), look.m_128451_("layers")));
	}
}
