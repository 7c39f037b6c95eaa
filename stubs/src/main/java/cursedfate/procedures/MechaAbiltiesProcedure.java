// Stand-in for the base mod's Mechamaru casts: 45 Ultra Spin drill and 46 Ultra Shield (toggles), 47 Boost On, 48 Ultra Cannon, 49 Ultimate Cannon.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class MechaAbiltiesProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		int id = (int) pv.AbilityToCast;
		if (id == 45 || id == 46) {
			entity.getPersistentData().m_128379_(id == 45 ? "MechDrill" : "MechShield", true);
			if (id == 46 && entity instanceof LivingEntity living)
				living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 2, false, false));
			BaseCasts.toggle(entity, pv, BaseCasts.held(pv), true);
			AbilityCooldownSetProcedure.execute(world, entity, 1);
		} else if (id == 47) {
			double[] look = BaseCasts.look(entity);
			entity.m_20334_(look[0] * 1.5, 0.8, look[1] * 1.5);
			AbilityCooldownSetProcedure.execute(world, entity, 5);
		} else if (id == 48 || id == 49) {
			for (LivingEntity target : BaseCasts.inFront(entity, id == 48 ? 8 : 16))
				BaseCasts.push(entity, target, id == 48 ? 1.5 : 3.0, 0.5);
			AbilityCooldownSetProcedure.execute(world, entity, id == 48 ? 10 : 30);
		}
	}
}
