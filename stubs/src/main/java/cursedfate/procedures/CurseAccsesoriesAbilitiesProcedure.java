// Stand-in for the base mod's cursed accessories casts: 93 wards the caster (resistance); any other accessory pushes back those close by.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class CurseAccsesoriesAbilitiesProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		if (pv.AbilityToCast == 93) {
			if (entity instanceof LivingEntity living)
				living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1, false, false));
			AbilityCooldownSetProcedure.execute(world, entity, 15);
		} else {
			for (LivingEntity target : BaseCasts.around(entity, 4))
				BaseCasts.push(entity, target, 1.0, 0.3);
			AbilityCooldownSetProcedure.execute(world, entity, 5);
		}
	}
}
