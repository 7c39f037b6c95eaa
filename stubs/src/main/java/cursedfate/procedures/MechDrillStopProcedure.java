// Stand-in for the base mod's Mechamaru drill stop: ends Ultra Spin, untoggles its slot and sets the cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class MechDrillStopProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		entity.getPersistentData().m_128473_("MechDrill");
		BaseCasts.toggle(entity, pv, BaseCasts.toggledSlotOf(pv, 45), false);
		AbilityCooldownSetProcedure.execute(world, entity, 10);
	}
}
