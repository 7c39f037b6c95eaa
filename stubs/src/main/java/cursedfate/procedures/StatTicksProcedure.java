// Stand-in for the base mod's stat tick: cursed energy regenerates towards its maximum (synced once a second).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class StatTicksProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		// Every 100 ticks (TickFix reaching 1) the maximum is worked out again from grade and mastery.
		pv.TickFix = pv.TickFix <= 1 ? 100 : pv.TickFix - 1;
		if (pv.TickFix == 1)
			pv.CursedEnegryMax = maxEnergy(pv);
		if (pv.CursedEnegry < pv.CursedEnegryMax)
			pv.CursedEnegry = Math.min(pv.CursedEnegryMax, pv.CursedEnegry + pv.CursedEnegryMax / 400);
		else if (pv.CursedEnegry > pv.CursedEnegryMax)
			pv.CursedEnegry = pv.CursedEnegryMax;
		if (entity.f_19797_ % 20 == 0)
			pv.syncPlayerVariables(entity);
	}

	/** Grade 4 starts at 100; each grade higher adds 50, each mastery point 1; Heavenly Restriction has none. */
	public static double maxEnergy(PlayerVariables pv) {
		if ("Heavenly Restriction".equals(pv.Technique))
			return 0;
		return 100 + 50 * Math.max(0, 4 - Math.min(4, pv.CurrentGrade)) + Math.max(0, pv.InnateMastery);
	}
}
