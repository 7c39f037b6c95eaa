// Stand-in for the sword addon's damage helper: innate-technique hits from a caster, scaled by the caster's innate mastery.
package com.weakerthanman.kusakabect.helpers;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class KusakabeCombatHelper {
    /** A sword swing of a New Shadow Style user adds a small innate cut. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (event.getTarget() instanceof LivingEntity target && !player.m_9236_().m_5776_()
                && "NewShadowStyle".equals(CursedFateBridge.readString(player, "Technique"))
                && KusakabeWeaponHelper.hasMainHandSword(player))
            dealInnateDamage(player, target, 2);
    }

    public static void dealInnateDamage(Entity caster, LivingEntity target, double damage) {
        if (caster == null || target == null || target == caster || !target.m_6084_()) return;
        double mastery = caster.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(pv -> pv.InnateMastery).orElse(0.0);
        float amount = (float) (damage * (1.0 + mastery / 100.0));
        target.m_6469_(caster instanceof Player p ? p.m_269291_().m_269075_(p) : caster.m_269291_().m_269264_(), amount);
    }

    /** Living entities other than the caster within radius of a point, nearest first. */
    public static List<LivingEntity> targetsAround(Entity caster, double x, double y, double z, double radius) {
        List<LivingEntity> list = new ArrayList<>(caster.m_9236_().m_6443_(LivingEntity.class,
                caster.m_20191_().m_82386_(x - caster.m_20185_(), y - caster.m_20186_(), z - caster.m_20189_()).m_82400_(radius),
                e -> e != caster && e.m_6084_()));
        list.sort((a, b) -> Double.compare(a.m_20275_(x, y, z), b.m_20275_(x, y, z)));
        return list;
    }
}
