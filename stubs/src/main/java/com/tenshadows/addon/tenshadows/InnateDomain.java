// Stand-in for the shadow addon's innate domain: a space high above the world; entering saves the way back, leaving restores it.
package com.tenshadows.addon.tenshadows;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class InnateDomain {
    private static final String KEY = "TenShadowsInnateDomain";
    public static final double HEIGHT = 200;

    public static boolean inside(Player player) { return player.getPersistentData().m_128441_(KEY); }

    public static void enter(ServerPlayer player) {
        if (inside(player)) return;
        CompoundTag back = new CompoundTag();
        back.m_128347_("X", player.m_20185_());
        back.m_128347_("Y", player.m_20186_());
        back.m_128347_("Z", player.m_20189_());
        player.getPersistentData().m_128365_(KEY, back);
        player.m_6021_(player.m_20185_(), HEIGHT, player.m_20189_());
        player.m_5661_(Component.m_237113_("\u00a77You enter your innate domain."), false);
    }

    public static void leave(ServerPlayer player, String message) {
        if (!inside(player)) return;
        CompoundTag back = player.getPersistentData().m_128469_(KEY);
        player.getPersistentData().m_128473_(KEY);
        player.m_6021_(back.m_128459_("X"), back.m_128459_("Y"), back.m_128459_("Z"));
        if (message != null && !message.isEmpty()) player.m_5661_(Component.m_237113_(message), false);
    }
}
