// Stand-in for the base mod's Shrine abilities (ids 26..31); Dismantle and Cleave keep slashing for a few ticks (AbilityTicks3).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ShirneAbilitesProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		// A vessel borrows Sukuna's slashes only once a finger has been eaten.
		if ("Vessel".equals(pv.Technique) && pv.FingersEaten < 1) {
			BaseCasts.tell(entity, "§cYou need Sukuna's power for that.");
			return;
		}
		if (pv.AbilityToCast == 26 || pv.AbilityToCast == 27)
			entity.getPersistentData().m_128347_(AbilityTicks3Procedure.SLASH_TICKS, 10);
		if (pv.AbilityToCast == 29)
			entity.getPersistentData().m_128347_(AbilityTicks4Procedure.FLAME_TICKS, 40);
		CursedfateAbilities.perform(world, x, y, z, entity, pv);
	}
}
