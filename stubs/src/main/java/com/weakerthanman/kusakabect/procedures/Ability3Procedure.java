// Stand-in for the sword addon's ability 3 (Counter Cut: stronger out of a stance, which it ends).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability3Procedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player)) return;
        boolean fromStance = KusakabeRuntimeState.get(player, "Stance") > 0;
        KusakabeRuntimeState.remove(player, "Stance");
        List<LivingEntity> targets = KusakabeCombatHelper.targetsAround(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 5.0);
        if (!targets.isEmpty()) KusakabeCombatHelper.dealInnateDamage(player, targets.get(0), fromStance ? 16 : 6);
        AbilityCooldownSetProcedure.execute(world, entity, 6);
    }
}
