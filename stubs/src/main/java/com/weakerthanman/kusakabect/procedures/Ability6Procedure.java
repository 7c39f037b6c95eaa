// Stand-in for the sword addon's ability 6 (Simple Domain: Full Draw: five seconds in which whatever comes within three blocks is cut once).
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class Ability6Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Player player)) return;
        KusakabeRuntimeState.set(player, "Domain", 100);
        for (LivingEntity target : KusakabeCombatHelper.targetsAround(player, x, y, z, 3.0))
            target.getPersistentData().m_128473_("KusakabeDomainCut");
        player.m_5661_(Component.m_237113_("Simple Domain"), true);
        AbilityCooldownSetProcedure.execute(world, entity, 30);
    }
}
