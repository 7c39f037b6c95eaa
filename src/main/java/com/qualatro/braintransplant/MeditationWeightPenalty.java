/*
 * Runs on each player tick and hands players who meet every condition to
 * CfAddModCompat.applyWeightCapMeditationPenalty together with their cursed-fate variables. The
 * guards run in a fixed order: the cfaddmod flag, the tick phase, the m_9236_().m_5776_() check,
 * capability presence, the real technique, and finally the Information Overload effect. Any failed
 * guard ends the tick for that player, so the compat call is reached only when all of them pass.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.compat.CfAddModCompat;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the cfaddmod weight-cap meditation penalty to Brain Transplant users under
 * Information Overload, via {@link CfAddModCompat#applyWeightCapMeditationPenalty}.
 *
 * <p>Runs server-side at {@link TickEvent.Phase#END} with lowest priority; does nothing
 * unless {@code cfaddmod} is loaded.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class MeditationWeightPenalty {

    /**
     * Read once when the class loads, so later ticks never repeat the ModList lookup and the
     * result does not change for the rest of the session.
     */
    private static final boolean CFADDMOD_LOADED = ModList.get().isLoaded("cfaddmod");

    private MeditationWeightPenalty() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!CFADDMOD_LOADED) return;
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        // The capability can be absent on a player, and orElse(null) turns that case into the
        // early return below.
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        // TECHNIQUE_NAME is the receiver of equals, so a null result from realTechnique fails this
        // check instead of throwing.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
            return;
        // The effect registered in ModEffects acts here only as a marker, and the penalty applies
        // only while the player carries it.
        if (!player.m_21023_(ModEffects.INFORMATION_OVERLOAD.get())) return;
        CfAddModCompat.applyWeightCapMeditationPenalty(player, pv);
    }
}
