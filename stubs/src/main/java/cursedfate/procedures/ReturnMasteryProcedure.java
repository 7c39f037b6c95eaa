// Stand-in for the base mod's ReturnMastery: the mastery text shown on the main menu.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class ReturnMasteryProcedure {
	public static String execute(Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return "";
		if ("Vessel".equals(pv.Technique))
			return "§5Fingers:" + (int) pv.FingersEaten + " | " + (pv.FingersEaten >= 20 ? "MAX" : (int) pv.FingersEaten + "/20");
		return "§5Mastery:" + (int) pv.InnateMastery + "/100";
	}
}
