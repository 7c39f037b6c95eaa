// Stand-in for the shadow addon's Meguna mode: a toggled stance held as the addon's own effect (stronger hounds while it lasts).
package com.tenshadows.addon.tenshadows;

import com.tenshadows.addon.TenShadowsMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class Meguna {
    public static boolean isActive(Player player) { return player.m_21023_(TenShadowsMod.MEGUNA.get()); }

    public static void toggleMode(ServerPlayer player) {
        boolean on = !isActive(player);
        if (on) player.m_7292_(new MobEffectInstance(TenShadowsMod.MEGUNA.get(), -1, 0, false, false));
        else player.m_21195_(TenShadowsMod.MEGUNA.get());
        player.m_5661_(Component.m_237113_("Meguna mode " + (on ? "on" : "off")), true);
    }
}
