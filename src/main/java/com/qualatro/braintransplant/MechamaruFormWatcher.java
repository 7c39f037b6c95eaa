/*
 * At the end of each server-side player tick, compares InMechamaruForm with whether a
 * MechamaruHotbarSwap is active and calls the matching transition. Entering happens when the
 * player is in the form without a swap, exit when the swap outlasts the form, and switch when both
 * are true and a puppet id resolves. Stored cooldowns advance every tick for any player with
 * variables, before the technique check.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.compat.MechamaruPuppetIdentity;
import com.qualatro.braintransplant.compat.OptionalCompat;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-tick scan that keeps {@link MechamaruHotbarSwap} in step with {@code InMechamaruForm}: entering the form,
 * switching the controlled puppet, or leaving it.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class MechamaruFormWatcher {
	private MechamaruFormWatcher() {
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player.m_9236_().m_5776_()) && event.player instanceof ServerPlayer player) {
			CursedfateModVariables.PlayerVariables pv = player
					.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.orElse(null);
			if (pv == null) return;
			MechamaruHotbarSwap.advanceStoredCooldowns(player, pv);
			if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
				// Not a Brain Transplant user: clear any leftover swap state.
				MechamaruHotbarSwap.discardSwap(player);
				return;
			}
			boolean inPuppet = pv.InMechamaruForm;
			boolean swapped = MechamaruHotbarSwap.isActive(player);
			// Neither in the form nor swapped: nothing to keep in step.
			if (!inPuppet && !swapped) {
				return;
			}
			String puppetId = resolvePuppetId(player);
			if (inPuppet && !swapped) {
				// The puppet id is passed even when empty.
				MechamaruHotbarSwap.onEnterPuppet(player, puppetId);
			} else if (!inPuppet && swapped) {
				MechamaruHotbarSwap.onExitPuppet(player);
			} else if (!puppetId.isEmpty()) {
				MechamaruHotbarSwap.onSwitchPuppet(player, puppetId);
			}
		}
	}

	/** Resolves the controlled puppet through the optional Mechamaru bridge; empty when it is absent. */
	private static String resolvePuppetId(ServerPlayer player) {
		return OptionalCompat.call(OptionalCompat.MECHAMARU_ADDITIONS,
				() -> MechamaruPuppetIdentity.resolveControlledPuppetId(player), "");
	}
}
