// Stand-in for the base mod's cooldown tick: once every 20 ticks (CooldownTicks == 1) each slot cooldown drops by one second.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class CooldowntickProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			capability.CooldownTicks = capability.CooldownTicks >= 20 ? 1 : capability.CooldownTicks + 1;
			if (capability.CooldownTicks != 1)
				return;
			if (step(capability))
				capability.syncPlayerVariables(entity);
		});
	}

	/** One cooldown unit off every running cooldown; true if any changed. */
	static boolean step(PlayerVariables pv) {
		boolean changed = false;
		for (int slot = 1; slot <= 22; slot++) {
			double cd = PlayerVariables.num(pv, "abilitycooldown" + slot);
			if (cd > 0) {
				PlayerVariables.set(pv, "abilitycooldown" + slot, Math.max(0, cd - 1));
				changed = true;
			}
		}
		if (pv.MaxOutputCooldown > 0) {
			pv.MaxOutputCooldown = Math.max(0, pv.MaxOutputCooldown - 1);
			changed = true;
		}
		return changed;
	}
}
