// Stand-in for the base mod's Lava Palm stop: ends the lava coat, untoggles its slot and sets that slot's cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LavaPalmStopProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		entity.getPersistentData().m_128473_("LavaPalmActive");
		entity.getPersistentData().m_128473_("LavaPalmTicks");
		int slot = BaseCasts.toggledSlotOf(pv, 78);
		BaseCasts.toggle(entity, pv, slot, false);
		// The cooldown goes to the palm's slot even when the stop comes from the tick (another slot held).
		double held = pv.AbilityNumHeld;
		pv.AbilityNumHeld = slot;
		try {
			AbilityCooldownSetProcedure.execute(world, entity, 10);
		} finally {
			pv.AbilityNumHeld = held;
		}
	}
}
