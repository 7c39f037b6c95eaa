/*
 * Adds a look CompoundTag to every Death through DeathLookHolder and carries it through the
 * Death's NBT round trip. toNBT puts the m_6426_ result of the stored look under one key after the
 * normal write. When fromNBT finds that key, it sets the returned Death's look from it.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.compat.DeathLookHolder;

import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Stores the death look alongside the corpse mod's death NBT. */
@Mixin(value = Death.class, remap = false)
public class CorpseDeathLookMixin implements DeathLookHolder {
	@Unique
	private static final String cursedfatebraintransplant$LOOK_KEY = "cursedfate_brain_transplant_death_look";

	/**
	 * Null until setDeathLook or fromNBT sets it; a null look writes nothing into the saved tag.
	 */
	@Unique
	private CompoundTag cursedfatebraintransplant$deathLook;

	@Override
	public CompoundTag cursedfatebraintransplant$getDeathLook() {
		return cursedfatebraintransplant$deathLook;
	}

	@Override
	public void cursedfatebraintransplant$setDeathLook(CompoundTag look) {
		this.cursedfatebraintransplant$deathLook = look;
	}

	@Inject(method = "toNBT(Z)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"))
	private void cursedfatebraintransplant$writeDeathLook(boolean withItems,
			CallbackInfoReturnable<CompoundTag> cir) {
		// Runs after the corpse mod's own write, so only one extra key is added to the finished
		// tag.
		if (cursedfatebraintransplant$deathLook != null) {
			cir.getReturnValue().m_128365_(cursedfatebraintransplant$LOOK_KEY,
					cursedfatebraintransplant$deathLook.m_6426_());
		}
	}

	@Inject(method = "fromNBT", at = @At("RETURN"))
	private static void cursedfatebraintransplant$readDeathLook(CompoundTag tag,
			CallbackInfoReturnable<Death> cir) {
		// A null result from fromNBT is skipped, and a tag lacking the key, or holding it under
		// another type, leaves the look null.
		if (cir.getReturnValue() != null
				&& tag.m_128425_(cursedfatebraintransplant$LOOK_KEY, 10)) {
			((DeathLookHolder) cir.getReturnValue()).cursedfatebraintransplant$setDeathLook(
					tag.m_128469_(cursedfatebraintransplant$LOOK_KEY).m_6426_());
		}
	}
}
