// Stand-in for the base mod's keybind reset: every hotbar slot of both presets emptied, toggles and holds off.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class ResetAllKeybindsProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		for (int slot = 1; slot <= 22; slot++) {
			PlayerVariables.set(pv, "AbilityNum" + slot, 0);
			PlayerVariables.set(pv, "AbilityChantFlow" + slot, 0);
			PlayerVariables.set(pv, "abilitycooldown" + slot, 0);
			PlayerVariables.set(pv, "toggledability" + slot, false);
			PlayerVariables.set(pv, "AbilityToggleNum" + slot, 0);
		}
		for (int key = 1; key <= 11; key++)
			PlayerVariables.set(pv, "holdability" + key, false);
		pv.AbilityToBind = 0;
		pv.AbilityToCast = 0;
		pv.AbilityNumHeld = 0;
		pv.AbilityToggleNum = 0;
		pv.MaximumOutput = false;
		CursedfateAbilities.setSimpleDomain(entity, pv, false);
		pv.syncPlayerVariables(entity);
	}
}
