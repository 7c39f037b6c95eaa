/*
 * Keeps the server's record of who a player is disguised as and mirrors it to clients through
 * HardcorePossessionDisguisePacket. apply and clear update BrainTransplantPlayerState and
 * broadcast to everyone, and a clear sends a null uuid and name with layers -1. A login handler
 * resends the joining player's own disguise to all players and every other active disguise to the
 * newcomer. On death the disguise is copied into persistent data for takeDeathLook, which hands it
 * out once.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.HardcorePossessionDisguisePacket;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

public final class HardcorePossessionDisguise {
    public static final String LOOK_UUID = "uuid";
    public static final String LOOK_NAME = "name";
    public static final String LOOK_LAYERS = "layers";
    private static final String DEATH_LOOK_KEY = "cursedfate_brain_transplant_death_look";

    private HardcorePossessionDisguise() {
    }

    // Stores the disguise and tells every client about it.
    public static void apply(ServerPlayer player, UUID disguisedAsUuid, String disguisedAsName, int disguisedAsLayers) {
        BrainTransplantPlayerState.setDisguisedAs(player, disguisedAsUuid, disguisedAsName, disguisedAsLayers);
        broadcast(player.m_20148_(), disguisedAsUuid, disguisedAsName, disguisedAsLayers);
    }

    public static void clear(ServerPlayer player) {
        BrainTransplantPlayerState.clearDisguise(player);
        broadcast(player.m_20148_(), null, null, -1);
    }

    private static void broadcast(UUID possessor, UUID disguisedAsUuid, String disguisedAsName, int disguisedAsLayers) {
        BrainTransplantNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new HardcorePossessionDisguisePacket(possessor, disguisedAsUuid, disguisedAsName, disguisedAsLayers));
    }

    // The packet only flows at apply/clear, so this catches up whoever logs in mid-possession.
    @Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
    public static final class DisguiseLoginSync {
        private DisguiseLoginSync() {
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer joining))
                return;
            // The joining player's own disguise is sent to all players, the newcomer included.
            UUID ownDisguise = BrainTransplantPlayerState.getDisguisedAsUuid(joining);
            if (ownDisguise != null)
                broadcast(joining.m_20148_(), ownDisguise, BrainTransplantPlayerState.getDisguisedAsName(joining),
                        BrainTransplantPlayerState.getDisguisedAsLayers(joining));
            for (ServerPlayer other : joining.m_20194_().m_6846_().m_11314_()) {
                if (other == joining)
                    continue;
                UUID otherDisguise = BrainTransplantPlayerState.getDisguisedAsUuid(other);
                if (otherDisguise == null)
                    continue;
                // Other players' disguises go only to the newcomer, since everyone else already
                // received them at apply time.
                BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joining),
                        new HardcorePossessionDisguisePacket(other.m_20148_(), otherDisguise,
                                BrainTransplantPlayerState.getDisguisedAsName(other),
                                BrainTransplantPlayerState.getDisguisedAsLayers(other)));
            }
        }
    }

    @Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
    public static final class DeathClear {
        private DeathClear() {
        }

        // Saves the disguise for takeDeathLook and clears it unless the host keeps it through death.
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onDeath(LivingDeathEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player))
                return;
            UUID disguisedAs = BrainTransplantPlayerState.getDisguisedAsUuid(player);
            if (disguisedAs != null) {
                CompoundTag look = new CompoundTag();
                look.m_128362_(LOOK_UUID, disguisedAs);
                look.m_128359_(LOOK_NAME, BrainTransplantPlayerState.getDisguisedAsName(player));
                look.m_128405_(LOOK_LAYERS, BrainTransplantPlayerState.getDisguisedAsLayers(player));
                // Overwrites any look saved at an earlier death, so only the latest one is kept.
                player.getPersistentData().m_128365_(DEATH_LOOK_KEY, look);
                if (!keepsHostThroughDeath(player))
                    clear(player);
            }
        }

        private static boolean keepsHostThroughDeath(ServerPlayer player) {
            // The NO_BRAIN_TRANSPLANT_DEATH_PENALTY rule and a real BrainTransplant technique are
            // both required; either one alone still clears the disguise.
            return player.m_9236_().m_46469_().m_46207_(ModGameRules.NO_BRAIN_TRANSPLANT_DEATH_PENALTY)
                    && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player));
        }
    }

    // Returns and removes the look saved at death, or null if there is none.
    public static CompoundTag takeDeathLook(ServerPlayer player) {
        if (!player.getPersistentData().m_128441_(DEATH_LOOK_KEY))
            return null;
        // The look is read before the key is removed, so a second call returns null.
        CompoundTag look = player.getPersistentData().m_128469_(DEATH_LOOK_KEY);
        player.getPersistentData().m_128473_(DEATH_LOOK_KEY);
        return look;
    }
}
