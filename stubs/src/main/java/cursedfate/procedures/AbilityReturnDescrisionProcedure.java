// Stand-in for the base mod's AbilityReturnDescrision: line n of the menu description of the staged ability (AbilityToBind) under Technique.
package cursedfate.procedures;

import cursedfate.CursedfateTechniques;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class AbilityReturnDescrisionProcedure {
	public static String execute(Entity entity, double returntextline) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null || pv.AbilityToBind == 0)
			return "";
		CursedfateTechniques.Ability a = CursedfateTechniques.ability(pv.AbilityToBind, pv.Technique);
		if (a == null)
			return (int) returntextline == 1 ? "Ability " + (int) pv.AbilityToBind : "";
		return switch ((int) returntextline) {
			case 1 -> a.kind() == CursedfateTechniques.Kind.MAX_OUTPUT ? "§lMaximum Output" : a.name();
			case 2 -> "§7" + a.technique() + " | " + a.kind().name().toLowerCase().replace('_', ' ');
			case 3 -> "§7Cost: " + (int) a.cost() + " CE";
			case 4 -> a.damage() > 0 ? "§7Damage: " + (int) a.damage() : "";
			default -> "";
		};
	}
}
