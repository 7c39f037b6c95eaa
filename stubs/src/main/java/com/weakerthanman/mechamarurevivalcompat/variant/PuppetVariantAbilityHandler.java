// Stand-in for the puppet addon's cannon variants: inside a puppet the cannons fire from it; otherwise the base casts run.
package com.weakerthanman.mechamarurevivalcompat.variant;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;
import cursedfate.procedures.MechaAbiltiesProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Without InMechamaruForm runs MechaAbiltiesProcedure; otherwise hits one nearby entity for 12, or
 * 24 as id 49, with cooldown 10 or 20.
 */
public class PuppetVariantAbilityHandler {
    public static void cast(LevelAccessor world, Entity caster, int abilityId) {
        boolean inPuppet = caster.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(pv -> pv.InMechamaruForm).orElse(false);
        if (!inPuppet) {
            MechaAbiltiesProcedure.execute(world, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster);
            return;
        }
        float damage = abilityId == 49 ? 24 : 12;
        for (LivingEntity target : caster.m_9236_().m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(10), e -> e != caster && e.m_6084_())) {
            target.m_6469_(caster.m_269291_().m_269264_(), damage);
            break;
        }
        cooldown(world, caster, abilityId == 49 ? 20 : 10);
    }

    public static void cooldown(LevelAccessor world, Entity caster, double ticks) {
        AbilityCooldownSetProcedure.execute(world, caster, ticks);
    }
}
