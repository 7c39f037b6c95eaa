/*
 * Keeps a concurrent set of entity ids that mark adds and contains queries. Reset removes an id
 * when its entity leaves a level whose m_5776_() is true, and empties the whole set on a player
 * clone or on logout, so ids from an earlier respawn or session do not linger.
 */
package com.qualatro.braintransplant;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientCorpses {

    private static final Set<Integer> CORPSE_IDS = ConcurrentHashMap.newKeySet();

    private ClientCorpses() {}

    public static boolean contains(int entityId) {
        return CORPSE_IDS.contains(entityId);
    }

    public static void mark(int entityId) {
        CORPSE_IDS.add(entityId);
    }

    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
    public static final class Reset {
        private Reset() {}

        @SubscribeEvent
        public static void onLeave(EntityLeaveLevelEvent event) {
            if (event.getLevel().m_5776_()) CORPSE_IDS.remove(event.getEntity().m_19879_());
        }

        @SubscribeEvent
        public static void onRespawn(ClientPlayerNetworkEvent.Clone event) {
            CORPSE_IDS.clear();
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            CORPSE_IDS.clear();
        }
    }
}
