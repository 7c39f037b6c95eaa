// Stand-in for the base mod's second cast dispatcher: the ability procedures by id, else the generic technique ability.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Abilitys2Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		int slot = (int) pv.AbilityNumHeld;
		boolean toggled = slot >= 1 && slot <= 22 && PlayerVariables.flag(pv, "toggledability" + slot);
		switch ((int) pv.AbilityToCast) {
			case 1 -> LapseBlueProcedure.execute(world, x, y, z, entity);
			case 12 -> {
				if (toggled)
					GrabEndProcedure.execute(world, x, y, z, entity);
				else
					GrabProcedure.execute(world, x, y, z, entity);
			}
			case 78 -> {
				if (toggled)
					LavaPalmStopProcedure.execute(world, x, y, z, entity);
				else {
					entity.getPersistentData().m_128347_("LavaPalmCharge", 10);
					BaseCasts.tell(entity, "§6Lava Palm charging...");
				}
			}
			case 83 -> {
				if (toggled)
					ServedSoulStopProcedure.execute(world, x, y, z, entity);
				else
					ServedSoulStartProcedure.execute(world, x, y, z, entity);
			}
			// Transfer: a loaded puppet mod takes it over for any caster (it checks access itself).
			case 44 -> {
				if (!com.qualatro.addonpatcher.AddonDirectDispatchRegistry.dispatch(world, entity, "Puppet Manipulation", 44, slot))
					CursedfateAbilities.perform(world, x, y, z, entity, pv);
			}
			case 38, 39 -> PrivatePureLoveTrainProcedure.execute(world, x, y, z, entity);
			case 93 -> CurseAccsesoriesAbilitiesProcedure.execute(world, x, y, z, entity);
			case 45, 46, 47, 48, 49 -> {
				if (toggled && pv.AbilityToCast == 45)
					MechDrillStopProcedure.execute(world, x, y, z, entity);
				else if (toggled && pv.AbilityToCast == 46)
					MechSheildStopProcedure.execute(world, x, y, z, entity);
				else
					MechaAbiltiesProcedure.execute(world, x, y, z, entity);
			}
			default -> CursedfateAbilities.perform(world, x, y, z, entity, pv);
		}
	}
}
