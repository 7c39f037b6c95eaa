// Stand-in for the base mod's ReturnDomainVarientProcedure: whether the generic domain-variant overlay shows (variant selected, technique without its own overlay).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class ReturnDomainVarientProcedure {
	public static boolean execute(Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		return pv != null && pv.SelectDomainVarient && !"Shrine".equals(pv.Technique) && !"LimitLess".equals(pv.Technique);
	}
}
