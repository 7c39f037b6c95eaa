// Stand-in for the base mod's cooldown setter: the held hotbar slot's cooldown, in seconds (unless NoCooldown).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityCooldownSetProcedure {
	public static void execute(LevelAccessor world, Entity entity, double cooldown) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		int slot = pv == null ? 0 : (int) pv.AbilityNumHeld;
		if (slot < 1 || slot > 22)
			return;
		PlayerVariables.set(pv, "abilitycooldown" + slot, CursedfateModVariables.MapVariables.get(world).NoCooldown ? 0 : cooldown);
		pv.syncPlayerVariables(entity);
	}
}
