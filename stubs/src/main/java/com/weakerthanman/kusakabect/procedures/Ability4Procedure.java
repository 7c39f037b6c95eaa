// Stand-in for the sword addon's ability 4 (Sweeping Arc: cuts everything around the given point).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability4Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Player player)) return;
        for (LivingEntity target : KusakabeCombatHelper.targetsAround(player, x, y, z, 4.0))
            KusakabeCombatHelper.dealInnateDamage(player, target, 8);
        AbilityCooldownSetProcedure.execute(world, entity, 8);
    }
}
