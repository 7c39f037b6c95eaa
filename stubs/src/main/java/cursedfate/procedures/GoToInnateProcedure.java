// Stand-in for the base mod's "Innate" menu page: the six menu slots show the technique's abilities, gated by mastery.
package cursedfate.procedures;

import cursedfate.CursedfateTechniques;
import cursedfate.CursedfateTechniques.Ability;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GoToInnateProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		pv.Menu = "Innate";
		pv.InnateMenuOpened = true;
		List<Ability> abilities = CursedfateTechniques.abilitiesOf(pv.Technique);
		for (int slot = 1; slot <= 6; slot++) {
			Ability a = slot <= abilities.size() ? abilities.get(slot - 1) : null;
			double threshold = CursedfateTechniques.MASTERY_THRESHOLD[slot];
			boolean open = a != null && pv.InnateMastery >= threshold;
			PlayerVariables.set(pv, "MenuAbilitySlotId" + slot, a == null ? 0 : open ? a.id() : CursedfateTechniques.LOCKED_ID);
			PlayerVariables.set(pv, "AbilityMenuDescribsion" + slot,
					a == null ? "" : open ? a.name() : a.name() + " §r| Requires Mastery " + (int) threshold + "!");
			PlayerVariables.set(pv, "GuiAbilityFlowChant" + slot, open ? a.chant() : 0);
		}
		pv.syncPlayerVariables(entity);
	}
}
