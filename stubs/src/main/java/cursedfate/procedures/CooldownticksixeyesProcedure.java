// Stand-in for the base mod's six-eyes cooldown tick: CooldownTicks runs in steps of 2, so cooldowns drop twice as fast.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

public class CooldownticksixeyesProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			capability.CooldownTicks = capability.CooldownTicks >= 20 ? 2 : capability.CooldownTicks + 2;
			if (capability.CooldownTicks != 2)
				return;
			if (CooldowntickProcedure.step(capability))
				capability.syncPlayerVariables(entity);
		});
	}
}
