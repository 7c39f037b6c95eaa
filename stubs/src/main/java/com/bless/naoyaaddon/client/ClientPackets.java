// Stand-in for the projection addon's client packet handling: the icons message picks projection icons or the defaults by the local copy's technique.
package com.bless.naoyaaddon.client;

import com.bless.naoyaaddon.skills.AbilityIcons;
import com.bless.naoyaaddon.skills.DashSkills;

import cursedfate.network.CursedfateModVariables;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.NetworkEvent;

public class ClientPackets {
    public static void handleClientIcons(LevelAccessor world, Entity entity) {
        if (DashSkills.TECHNIQUE.equals(entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(pv -> pv.Technique).orElse("")))
            AbilityIcons.applyProjectionIcons();
        else AbilityIcons.restoreDefaults();
    }

    public record IconsMessage() {
        public static void encode(IconsMessage m, FriendlyByteBuf buf) {}

        public static IconsMessage decode(FriendlyByteBuf buf) { return new IconsMessage(); }

        public static void handle(IconsMessage m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) handleClientIcons(mc.f_91073_, mc.f_91074_);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
