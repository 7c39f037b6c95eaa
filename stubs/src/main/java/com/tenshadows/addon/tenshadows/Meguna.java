// Stand-in for the shadow addon's Meguna mode: a toggled stance (strength, stronger hounds) kept in the player's persistent data.
package com.tenshadows.addon.tenshadows;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class Meguna {
    private static final String KEY = "TenShadowsMeguna";

    public static boolean isActive(Player player) { return player.getPersistentData().m_128471_(KEY); }

    public static void toggleMode(ServerPlayer player) {
        boolean on = !isActive(player);
        player.getPersistentData().m_128379_(KEY, on);
        if (on) player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1000000, 0, false, false));
        else player.m_21195_(MobEffects.f_19600_);
        player.m_5661_(Component.m_237113_("Meguna mode " + (on ? "on" : "off")), true);
    }
}
