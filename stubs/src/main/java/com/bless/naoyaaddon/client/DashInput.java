// Stand-in for the projection addon's client input: pressing sneak while Tracing is on cooldown asks the server to switch Max Output.
package com.bless.naoyaaddon.client;

import com.bless.naoyaaddon.NaoyaAddonMod;
import com.bless.naoyaaddon.skills.Cooldowns;
import com.bless.naoyaaddon.skills.DashSkills;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;

public class DashInput {
    private static boolean wasSneaking;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player p = Minecraft.m_91087_().f_91074_;
        boolean sneaking = p != null && p.m_6144_();
        if (sneaking && !wasSneaking) tryTriggerShiftMaxOutputOnTracingCd(p);
        wasSneaking = sneaking;
    }

    /** True when a hotbar slot of the current preset holds Tracing on cooldown; the switch request is then sent. */
    public static boolean tryTriggerShiftMaxOutputOnTracingCd(Player p) {
        if (!DashSkills.hasProjectionSorcery(p)) return false;
        PlayerVariables pv = p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return false;
        int offset = pv.PresetSwich ? 11 : 0;
        for (int key = 1; key <= 11; key++) {
            int rawSlot = key + offset;
            if (Cooldowns.getAbilityIdInSlot(pv, rawSlot) == DashSkills.TRACING_ID
                    && PlayerVariables.num(pv, "abilitycooldown" + rawSlot) > 0) {
                NaoyaAddonMod.CHANNEL.sendToServer(new DashMessage((byte) 5, 0, 0, 0));
                return true;
            }
        }
        return false;
    }

    public record DashMessage(byte action, float mx, float rx, float ry) {
        public static void encode(DashMessage m, FriendlyByteBuf buf) {
            buf.writeByte(m.action);
            buf.writeFloat(m.mx);
            buf.writeFloat(m.rx);
            buf.writeFloat(m.ry);
        }

        public static DashMessage decode(FriendlyByteBuf buf) {
            return new DashMessage(buf.readByte(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        public static void handle(DashMessage m, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (sender != null) DashSkills.handlePacket(sender, m.action, m.mx, m.rx, m.ry);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
