// Stand-in for the base mod's technique roll: a random innate technique, stored with fresh mastery, energy and keybinds.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class SetTechniqueProcedure {
	/** Techniques the roll can give (the unsealed and special ones only come from commands). */
	public static final List<String> ROLLABLE = List.of("LimitLess", "Shrine", "Vessel", "WoggieBoggie", "PrivatePureLoveTrain",
			"Puppet Manipulation", "Cursed Partners", "Heavenly Restriction", "Star Rage", "Disaster Flames", "Soul Shrine",
			"Blood Manipulation", "Calamitous Shrine");

	public static void execute(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		String technique = ROLLABLE.get(entity.m_9236_().m_213780_().m_188503_(ROLLABLE.size()));
		apply(entity, technique);
		if (entity instanceof Player player)
			player.m_213846_(Component.m_237113_("Your innate technique is " + technique));
	}

	/** Stores a technique: mastery restarts, cursed energy fills (none under Heavenly Restriction), binds reset. */
	public static void apply(Entity entity, String technique) {
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		pv.Technique = technique;
		pv.InnateMastery = 0;
		pv.InnateXPReworked = 0;
		pv.FingersEaten = 0;
		pv.CursedEnegryMax = StatTicksProcedure.maxEnergy(pv);
		pv.CursedEnegry = pv.CursedEnegryMax;
		ResetAllKeybindsProcedure.execute(entity);
		GoToInnateProcedure.execute(entity.m_9236_(), entity);
	}
}
