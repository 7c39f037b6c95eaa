// Stand-in for the sword addon's player variables capability: the mirrored base technique and its texture override; synced.
package com.weakerthanman.kusakabect.network;

import com.weakerthanman.kusakabect.KusakabeMod;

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
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class KusakabeModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) event.addCapability(new ResourceLocation("kusakabe_ct", "player_variables"), new Provider());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.syncPlayerVariables(event.getEntity()));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(from ->
                event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(to -> to.read(from.write())));
    }

    public static class PlayerVariables {
        public boolean TextureOveride;
        public String CursedfateTechnique = "";

        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer sp)
                KusakabeMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncMessage(write()));
        }

        public CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("TextureOveride", TextureOveride);
            tag.m_128359_("CursedfateTechnique", CursedfateTechnique);
            return tag;
        }

        public void read(CompoundTag tag) {
            TextureOveride = tag.m_128471_("TextureOveride");
            CursedfateTechnique = tag.m_128461_("CursedfateTechnique");
        }
    }

    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerVariables vars = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> vars);

        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        public CompoundTag serializeNBT() { return vars.write(); }

        public void deserializeNBT(CompoundTag tag) { vars.read(tag); }
    }

    public record SyncMessage(CompoundTag data) {
        public static void encode(SyncMessage m, FriendlyByteBuf buf) { buf.m_130079_(m.data); }

        public static SyncMessage decode(FriendlyByteBuf buf) { return new SyncMessage(buf.m_130260_()); }

        public static void handle(SyncMessage m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.read(m.data));
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
