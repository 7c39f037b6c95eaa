// Stand-in for the base mod's Served Soul start: takes the soul stance (slot toggled on, speed), with a short start cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class ServedSoulStartProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		entity.getPersistentData().m_128379_("ServedSoul", true);
		if (entity instanceof LivingEntity living)
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1, false, false));
		BaseCasts.toggle(entity, pv, BaseCasts.held(pv), true);
		BaseCasts.tell(entity, "§bServed Soul");
		AbilityCooldownSetProcedure.execute(world, entity, 1);
	}
}
