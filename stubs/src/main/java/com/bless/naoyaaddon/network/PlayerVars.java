// Stand-in for the projection addon's player variables capability: projection style flags, Max Output state and cooldown; synced.
package com.bless.naoyaaddon.network;

import com.bless.naoyaaddon.NaoyaAddonMod;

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

public class PlayerVars {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) event.addCapability(new ResourceLocation("naoyaaddon", "player_variables"), new Provider());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.syncPlayerVariables(event.getEntity()));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        PlayerVariables from = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        PlayerVariables to = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (from == null || to == null) return;
        to.read(from.write());
        if (event.isWasDeath()) to.MaxOutputActive = false;
    }

    public static class PlayerVariables {
        public boolean NaobitoProjectionStyle;
        public boolean JaronaProjectionStyle;
        public boolean MaxOutputActive;
        public double MaxOutputCooldown;

        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer sp)
                NaoyaAddonMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncMessage(write()));
        }

        public CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("NaobitoProjectionStyle", NaobitoProjectionStyle);
            tag.m_128379_("JaronaProjectionStyle", JaronaProjectionStyle);
            tag.m_128379_("MaxOutputActive", MaxOutputActive);
            tag.m_128347_("MaxOutputCooldown", MaxOutputCooldown);
            return tag;
        }

        public void read(CompoundTag tag) {
            NaobitoProjectionStyle = tag.m_128471_("NaobitoProjectionStyle");
            JaronaProjectionStyle = tag.m_128471_("JaronaProjectionStyle");
            MaxOutputActive = tag.m_128471_("MaxOutputActive");
            MaxOutputCooldown = tag.m_128459_("MaxOutputCooldown");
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
