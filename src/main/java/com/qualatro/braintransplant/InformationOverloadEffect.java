/*
 * Each server player tick, keeps the information overload effect on a BrainTransplant user whose
 * technique weight is at least 4 and who is not in limitless lock overflow. It removes the effect
 * once those conditions stop holding.
 */
package com.qualatro.braintransplant;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class InformationOverloadEffect {

	private static final int DURATION_TICKS = 120;
	private static final int REFRESH_THRESHOLD_TICKS = DURATION_TICKS - 95;

	private InformationOverloadEffect() {
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only the END phase continues, and nothing runs when m_5776_ is true.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
			return;

		Player player = event.player;
		boolean overloaded = BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)) && BrainTransplantPlayerState.currentTechniqueWeight(player) >= BrainTransplantPlayerState.TECHNIQUE_WEIGHT_CAP
				&& !BrainTransplantPlayerState.isLimitlessLockOverflow(player);

		if (overloaded) {
			MobEffectInstance active = player.m_21124_(ModEffects.INFORMATION_OVERLOAD.get());
			// REFRESH_THRESHOLD_TICKS is 25, so an active instance is re-applied at 120 ticks only
			// once its m_19557_ value drops to 25 or below.
			if (active != null && active.m_19557_() > REFRESH_THRESHOLD_TICKS)
				return;

			player.m_7292_(new MobEffectInstance(ModEffects.INFORMATION_OVERLOAD.get(), DURATION_TICKS, 0, false, false, true));
		} else if (player.m_21023_(ModEffects.INFORMATION_OVERLOAD.get())) {
			player.m_21195_(ModEffects.INFORMATION_OVERLOAD.get());
		}
	}
}
