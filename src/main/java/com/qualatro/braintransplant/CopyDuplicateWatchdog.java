/*
 * On the server, at the end of a player tick whenever m_46467_() is a multiple of 200, players
 * whose real technique is BrainTransplant have their copy binding checked by
 * CopyHotbarBinding.enforceUniqueBinding.
 */
package com.qualatro.braintransplant;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class CopyDuplicateWatchdog {

    private static final int CHECK_INTERVAL_TICKS = 200;

    private CopyDuplicateWatchdog() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (event.player.m_9236_().m_46467_() % CHECK_INTERVAL_TICKS != 0) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return;
        CopyHotbarBinding.enforceUniqueBinding(player);
    }
}
