// Stand-in for the base mod's Grab end: throws the grabbed entity away, untoggles the slot and sets the cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class GrabEndProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		String grabbed = entity.getPersistentData().m_128461_("GrabTarget");
		for (LivingEntity target : BaseCasts.around(entity, 6))
			if (target.m_20149_().equals(grabbed))
				BaseCasts.push(entity, target, 2.0, 0.6);
		entity.getPersistentData().m_128473_("GrabTarget");
		BaseCasts.toggle(entity, pv, BaseCasts.toggledSlotOf(pv, 12), false);
		AbilityCooldownSetProcedure.execute(world, entity, 8);
	}
}
