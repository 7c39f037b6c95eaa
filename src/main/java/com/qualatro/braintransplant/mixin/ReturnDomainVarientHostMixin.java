/*
 * Wraps the three domain variant procedures with a HEAD hook that swaps pv.Technique to the host's
 * technique and a RETURN hook that puts the recorded value back, using
 * cursedfatebraintransplant$swappedFrom to pass that value between them.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ReturnDomainVarientLimitlessProcedure;
import cursedfate.procedures.ReturnDomainVarientProcedure;
import cursedfate.procedures.ReturnDomainVarientShrineProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the client, a BrainTransplant player outside Mechamaru form has the domain
 * variant judged by the host's unlocked technique; the real technique is swapped
 * in at the start of the procedure and restored when it returns.
 */
@Mixin(value = {ReturnDomainVarientProcedure.class, ReturnDomainVarientShrineProcedure.class,
		ReturnDomainVarientLimitlessProcedure.class}, remap = false)
public class ReturnDomainVarientHostMixin {
	// Null means the HEAD hook swapped nothing, so the RETURN hook leaves the technique alone.
	@Unique
	private static String cursedfatebraintransplant$swappedFrom;

	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedfatebraintransplant$judgeByHost(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		// Cleared first so a value left by an earlier call that threw before RETURN is never
		// restored onto a later one.
		cursedfatebraintransplant$swappedFrom = null;
		// Nothing is swapped when entity.m_9236_().m_5776_() is false.
		if (entity == null || !entity.m_9236_().m_5776_())
			return;
		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null || pv.InMechamaruForm)
			return;
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(pv.Technique))
			return;
		String host = ClientBrainTransplantState.getUnlockedTechnique();
		if (host == null || host.isEmpty())
			return;
		// Example: Technique "BrainTransplant" with host technique H makes the procedure see H,
		// and the RETURN hook writes "BrainTransplant" back.
		cursedfatebraintransplant$swappedFrom = pv.Technique;
		pv.Technique = host;
	}

	@Inject(method = "execute", at = @At("RETURN"))
	private static void cursedfatebraintransplant$restoreTechnique(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		String original = cursedfatebraintransplant$swappedFrom;
		if (original == null)
			return;
		// Cleared before restoring so the same value is applied once only.
		cursedfatebraintransplant$swappedFrom = null;
		CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv != null)
			pv.Technique = original;
	}
}
