// Stand-in for the sword addon's ability 2 (Parry Stance: three seconds of guard).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability2Procedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player)) return;
        KusakabeRuntimeState.set(player, "Stance", 60);
        player.m_5661_(Component.m_237113_("Parry Stance"), true);
        AbilityCooldownSetProcedure.execute(world, entity, 10);
    }
}
