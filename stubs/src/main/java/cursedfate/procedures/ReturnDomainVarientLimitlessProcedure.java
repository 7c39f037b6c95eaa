// Stand-in for the base mod's ReturnDomainVarientLimitlessProcedure: whether the Limitless domain-variant overlay shows.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class ReturnDomainVarientLimitlessProcedure {
	public static boolean execute(Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		return pv != null && pv.SelectDomainVarient && "LimitLess".equals(pv.Technique);
	}
}
