// Stand-in for the sword addon's ability 1 (Drawing Slash: a fast cut at the nearest foe in reach).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability1Procedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player)) return;
        List<LivingEntity> targets = KusakabeCombatHelper.targetsAround(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 4.0);
        if (!targets.isEmpty()) KusakabeCombatHelper.dealInnateDamage(player, targets.get(0), 10);
        AbilityCooldownSetProcedure.execute(world, entity, 4);
    }
}
