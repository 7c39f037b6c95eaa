// Stand-in for the base mod's cast entry: the held slot's ability after cooldown and cursed-energy checks, dispatched by id.
package cursedfate.procedures;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;

import cursedfate.CursedfateTechniques;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilitysProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		PlayerVariables pv = getPlayerVariables(entity);
		// While a hotbar key is held, what its slot holds now is what is cast.
		for (int key = 1; key <= 11 && pv.CopyNumHeld == 0; key++)
			if (PlayerVariables.flag(pv, "holdability" + key)) {
				double bound = PlayerVariables.num(pv, "AbilityNum" + (pv.PresetSwich ? key + 11 : key));
				if (bound != 0)
					pv.AbilityToCast = bound;
				break;
			}
		int slot = (int) pv.AbilityNumHeld;
		if (pv.AbilityToCast <= 0 || pv.AbilityToCast == CursedfateTechniques.LOCKED_ID)
			return;
		if (!toggled(pv) && slot >= 1 && slot <= 22 && PlayerVariables.num(pv, "abilitycooldown" + slot) > 0
				&& !CursedfateModVariables.MapVariables.get(world).NoCooldown) {
			BaseCasts.tell(entity, "§cOn cooldown: " + (int) PlayerVariables.num(pv, "abilitycooldown" + slot) + "s");
			return;
		}
		PlayerVariables vars = getPlayerVariables(entity);
		// An addon ability is cast under its own technique by the translator, which then runs the rest of this cast.
		if (entity instanceof ServerPlayer sp
				&& AddonAbilityCastTranslator.translateCast(sp, vars, (int) vars.AbilityNumHeld, () -> dispatch(world, x, y, z, entity, vars, true)))
			return;
		if (!pay(entity, vars))
			return;
		DamageValuesRegisterProcedure.execute(world, entity);
		double castId = vars.AbilityToCast;
		if (castId >= 26 && castId <= 31)
			ShirneAbilitesProcedure.execute(world, x, y, z, entity);
		else
			dispatch(world, x, y, z, entity, vars, false);
		vars.syncPlayerVariables(entity);
	}

	private static void dispatch(LevelAccessor world, double x, double y, double z, Entity entity, PlayerVariables vars, boolean pay) {
		if (pay) {
			if (!pay(entity, vars))
				return;
			DamageValuesRegisterProcedure.execute(world, entity);
		}
		double castId = vars.AbilityToCast;
		if (castId >= 26 && castId <= 31)
			ShirneAbilitesProcedure.execute(world, x, y, z, entity);
		else if (AddonDirectDispatchRegistry.dispatch(world, entity, vars.Technique, castId, (int) vars.AbilityNumHeld))
			return;
		else if (castId >= 50 && castId <= 55)
			CursedPartnersAbiltiyProcedure.execute(world, x, y, z, entity);
		else
			Abilitys2Procedure.execute(world, x, y, z, entity);
	}

	private static boolean toggled(PlayerVariables pv) {
		int slot = (int) pv.AbilityNumHeld;
		return slot >= 1 && slot <= 22 && PlayerVariables.flag(pv, "toggledability" + slot);
	}

	/** Cursed energy for a cast (ending a toggle is free); each cast also trains mastery (10 casts a point). */
	private static boolean pay(Entity entity, PlayerVariables vars) {
		if (vars.AbilityToCast <= 0)
			return false;
		if (toggled(vars))
			return true;
		CursedfateTechniques.Ability ability = CursedfateTechniques.ability(vars.AbilityToCast, vars.Technique);
		// Without any cursed energy (Heavenly Restriction) abilities are physical and cost nothing.
		double cost = ability == null || vars.CursedEnegryMax <= 0 ? 0 : ability.cost();
		if (vars.CursedEnegry < cost) {
			BaseCasts.tell(entity, "§cNot enough cursed energy");
			return false;
		}
		vars.CursedEnegry -= cost;
		vars.InnateXPReworked += 1;
		if (vars.InnateXPReworked >= 10) {
			vars.InnateXPReworked = 0;
			vars.InnateMastery = Math.min(100, vars.InnateMastery + 1);
		}
		return true;
	}

	private static PlayerVariables getPlayerVariables(Entity entity) {
		return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
	}
}
