// Stand-in for the sword addon's ability 5 (Lunge: six blocks forward from the given point, then a cut).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability5Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Player player)) return;
        var look = player.m_20154_();
        player.m_6021_(x + look.f_82479_ * 6, y, z + look.f_82481_ * 6);
        List<LivingEntity> targets = KusakabeCombatHelper.targetsAround(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 3.0);
        if (!targets.isEmpty()) KusakabeCombatHelper.dealInnateDamage(player, targets.get(0), 10);
        AbilityCooldownSetProcedure.execute(world, entity, 8);
    }
}
