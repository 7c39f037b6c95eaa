// Stand-in for the base mod's damage values: the caster's damage multiplier from mastery and Maximum Output, kept in persistent data.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DamageValuesRegisterProcedure {
	public static final String KEY = "cursedfate_damage_multiplier";

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		double multiplier = (1 + Math.max(0, pv.InnateMastery) / 100.0) * (pv.MaximumOutput ? 1.5 : 1);
		entity.getPersistentData().m_128347_(KEY, multiplier);
	}

	/** The multiplier last registered for the entity (1 when none). */
	public static double multiplier(Entity entity) {
		double m = entity.getPersistentData().m_128459_(KEY);
		return m > 0 ? m : 1;
	}
}
