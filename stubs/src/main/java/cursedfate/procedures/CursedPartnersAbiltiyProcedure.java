// Stand-in for the base mod's Cursed Partners abilities (ids 50..55); Copy (53) casts the ability copied from a hit target.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CursedPartnersAbiltiyProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		if (pv.AbilityToCast != 53) {
			CursedfateAbilities.perform(world, x, y, z, entity, pv);
			return;
		}
		if (pv.CopyId == 0) {
			BaseCasts.tell(entity, "§7Nothing copied yet. Hit a sorcerer with a technique.");
			return;
		}
		// The copied ability is cast in place of Copy itself.
		pv.AbilityToCast = pv.CopyId;
		try {
			Abilitys2Procedure.execute(world, x, y, z, entity);
		} finally {
			pv.AbilityToCast = 53;
		}
	}
}
