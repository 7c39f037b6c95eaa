// Stand-in for the angel addon's player variables capability: the Angel Form flag; synced and kept across respawn.
package com.cursedfate_roslon_angel.network;

import com.cursedfate_roslon_angel.AngelMod;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class CursedfateRoslonAngelModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) event.addCapability(new ResourceLocation(AngelMod.MODID, "player_variables"), new Provider());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.syncPlayerVariables(event.getEntity()));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(from ->
                event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(to -> to.isAngelCT = from.isAngelCT && !event.isWasDeath()));
    }

    /** Death ends Angel Form. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
            if (!v.isAngelCT) return;
            v.isAngelCT = false;
            v.syncPlayerVariables(event.getEntity());
        });
    }

    public static class PlayerVariables {
        public boolean isAngelCT;

        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer sp) AngelMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncMessage(isAngelCT));
        }
    }

    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerVariables vars = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> vars);

        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("isAngelCT", vars.isAngelCT);
            return tag;
        }

        public void deserializeNBT(CompoundTag tag) { vars.isAngelCT = tag.m_128471_("isAngelCT"); }
    }

    public record SyncMessage(boolean isAngelCT) {
        public static void encode(SyncMessage m, FriendlyByteBuf buf) { buf.writeBoolean(m.isAngelCT); }

        public static SyncMessage decode(FriendlyByteBuf buf) { return new SyncMessage(buf.readBoolean()); }

        public static void handle(SyncMessage m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.isAngelCT = m.isAngelCT);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
