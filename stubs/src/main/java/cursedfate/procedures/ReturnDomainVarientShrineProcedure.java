// Stand-in for the base mod's ReturnDomainVarientShrineProcedure: whether the Shrine domain-variant overlay shows.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class ReturnDomainVarientShrineProcedure {
	public static boolean execute(Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		return pv != null && pv.SelectDomainVarient && "Shrine".equals(pv.Technique);
	}
}
