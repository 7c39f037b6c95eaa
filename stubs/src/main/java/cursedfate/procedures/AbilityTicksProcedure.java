// Stand-in for the base mod's per-tick ability upkeep: casts a newly pressed ability, drains cursed energy for toggles.
package cursedfate.procedures;

import cursedfate.CursedfateTechniques;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTicksProcedure {
	public static final String CAST_KEY = "cursedfate_cast_done";

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		if (!world.m_5776_()) {
			castPressed(world, x, y, z, entity, pv);
			// The base mod's own toggles (not the ones other procedures start and stop) drain cursed energy.
			double drain = 0;
			for (int slot = 1; slot <= 22; slot++)
				if (PlayerVariables.flag(pv, "toggledability" + slot) && ownToggle(PlayerVariables.num(pv, "AbilityToggleNum" + slot), pv))
					drain += isMaxOutput(PlayerVariables.num(pv, "AbilityToggleNum" + slot)) ? 0.5 : 0.1;
			if (drain > 0) {
				pv.CursedEnegry = Math.max(0, pv.CursedEnegry - drain);
				if (pv.CursedEnegry <= 0) {
					for (int slot = 1; slot <= 22; slot++)
						if (PlayerVariables.flag(pv, "toggledability" + slot) && ownToggle(PlayerVariables.num(pv, "AbilityToggleNum" + slot), pv)) {
							PlayerVariables.set(pv, "toggledability" + slot, false);
							PlayerVariables.set(pv, "AbilityToggleNum" + slot, 0);
						}
					pv.MaximumOutput = false;
					CursedfateAbilities.setSimpleDomain(entity, pv, false);
					BaseCasts.tell(entity, "§cOut of cursed energy");
					pv.syncPlayerVariables(entity);
				}
			}
		}
		AbilityTicks3Procedure.execute(world, x, y, z, entity);
	}

	/** Casts AbilityToCast once per press: a press is a new non-zero id there (a release sets it back to 0). */
	public static void castPressed(LevelAccessor world, double x, double y, double z, Entity entity, PlayerVariables pv) {
		CompoundTag data = entity.getPersistentData();
		double id = pv.AbilityToCast;
		if (id == 0) {
			data.m_128473_(CAST_KEY);
			return;
		}
		if (data.m_128441_(CAST_KEY) && data.m_128459_(CAST_KEY) == id)
			return;
		data.m_128347_(CAST_KEY, id);
		AbilitysProcedure.execute(world, x, y, z, entity);
		// A cast may move AbilityToCast on (a copy) or clear it (refused): that value counts as cast too.
		data.m_128347_(CAST_KEY, pv.AbilityToCast);
	}

	private static boolean ownToggle(double id, PlayerVariables pv) {
		CursedfateTechniques.Ability a = CursedfateTechniques.ability(id, pv.Technique);
		return a != null && (a.kind() == CursedfateTechniques.Kind.TOGGLE || a.kind() == CursedfateTechniques.Kind.MAX_OUTPUT
				|| a.kind() == CursedfateTechniques.Kind.SIMPLE_DOMAIN);
	}

	private static boolean isMaxOutput(double id) {
		return id == 5 || id == 91 || id == 99;
	}
}
