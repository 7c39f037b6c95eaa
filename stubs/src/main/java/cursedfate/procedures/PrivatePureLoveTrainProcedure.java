// Stand-in for the base mod's Private Pure Love Train casts: 38 Pachinko Ball knocks the nearest target back, 39 Jackpot buffs the caster.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class PrivatePureLoveTrainProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		if (pv.AbilityToCast == 38) {
			LivingEntity target = BaseCasts.nearestInFront(entity, 12);
			if (target != null)
				BaseCasts.push(entity, target, 1.5, 0.3);
			BaseCasts.tell(entity, "§6Pachinko Ball");
			AbilityCooldownSetProcedure.execute(world, entity, 5);
		} else if (pv.AbilityToCast == 39) {
			if (entity instanceof LivingEntity living) {
				living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1, false, false));
				living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 1, false, false));
				living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 1, false, false));
			}
			BaseCasts.tell(entity, "§6Jackpot!");
			AbilityCooldownSetProcedure.execute(world, entity, 30);
		}
	}
}
