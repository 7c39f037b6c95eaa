// Stand-in for the base mod's Mechamaru shield stop: drops Ultra Shield, untoggles its slot and sets the cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class MechSheildStopProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		entity.getPersistentData().m_128473_("MechShield");
		if (entity instanceof LivingEntity living)
			living.m_21195_(MobEffects.f_19606_);
		BaseCasts.toggle(entity, pv, BaseCasts.toggledSlotOf(pv, 46), false);
		AbilityCooldownSetProcedure.execute(world, entity, 10);
	}
}
