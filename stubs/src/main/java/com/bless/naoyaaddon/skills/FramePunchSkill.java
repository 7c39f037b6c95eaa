// Stand-in for the projection addon's Frame Punch: hits the nearest creature in reach and freezes it for a moment.
package com.bless.naoyaaddon.skills;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class FramePunchSkill {
    public static final double COOLDOWN = 5;

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        LivingEntity target = nearestTarget(entity, 4.0);
        if (target != null) {
            target.m_6469_(entity instanceof Player p ? p.m_269291_().m_269075_(p)
                    : entity.m_269291_().m_269264_(), DashSkills.isMaxOutputActive(entity) ? 14.0F : 8.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 9));
        }
        Cooldowns.setCooldownForAbility(entity, DashSkills.FRAME_PUNCH_ID, COOLDOWN);
    }

    /** The closest other living entity within range, or null. */
    public static LivingEntity nearestTarget(Entity from, double range) {
        LivingEntity best = null;
        double bestDist = range * range;
        for (LivingEntity e : from.m_9236_().m_6443_(LivingEntity.class, from.m_20191_().m_82400_(range), e -> e != from && e.m_6084_())) {
            double d = e.m_20280_(from);
            if (d <= bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }
}
