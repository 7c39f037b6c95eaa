/*
 * Raises an ability cooldown for players whose real technique is BrainTransplant, according to how
 * many ids of a given group appear among the 22 hotbar slots read through
 * AddonAbilityCastTranslator. Any other entity, or a player without the variables capability, gets
 * the cooldown back unchanged. Group A also counts Projection Sorcery's virtual id when that
 * technique is registered.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Scales a cooldown by how many abilities of the same group a Brain Transplant
 * user has on the hotbar.
 */
public final class HotbarCooldownMultiplier {

	/**
	 * Ids compared against the hotbar slots; GROUP_A is recognised by reference, so a copy of this
	 * array does not get the Frame Punch extra.
	 */
	public static final double[] GROUP_A = {
			38,
			39,
			1,
			93
	};

	public static final double[] GROUP_B = {
			78,
			12,
			83
	};

	private static final String PROJECTION_SORCERY_TECHNIQUE = "ProjectionSorcery";

	private HotbarCooldownMultiplier() {
	}

	public static double scale(Entity entity, double[] group, double cooldown) {
		CursedfateModVariables.PlayerVariables pv = playerVariablesOf(entity);
		if (pv == null)
			return cooldown;

		return applyMultiplier((Player) entity, pv, group, cooldown);
	}

	/**
	 * Scales only when the ability being cast is the expected one.
	 */
	public static double scaleIfAbility(Entity entity, double expectedAbilityId, double[] group, double cooldown) {
		CursedfateModVariables.PlayerVariables pv = playerVariablesOf(entity);
		// Also returns the cooldown untouched when AbilityToCast differs from the expected id,
		// even for a BrainTransplant user.
		if (pv == null || pv.AbilityToCast != expectedAbilityId)
			return cooldown;

		return applyMultiplier((Player) entity, pv, group, cooldown);
	}

	private static CursedfateModVariables.PlayerVariables playerVariablesOf(Entity entity) {
		if (!(entity instanceof Player player))
			return null;
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
			return null;

		return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	private static double applyMultiplier(Player player, CursedfateModVariables.PlayerVariables pv, double[] group, double cooldown) {
		int count = countOnHotbar(player, pv, group);
		// Counts of 0 or 1 leave the cooldown as is; 3 matches on a 10-tick cooldown give 10 * (1
		// + 0.5 * 2) = 20.
		if (count <= 1)
			return cooldown;

		// +50% per extra copy.
		return cooldown * (1.0 + 0.5 * (count - 1));
	}

	private static int countOnHotbar(Player player, CursedfateModVariables.PlayerVariables pv, double[] group) {
		double[] held = new double[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS];
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++)
			held[slot - 1] = AddonAbilityCastTranslator.peekUntranslatedAbilityNum(player, pv, slot);

		int count = 0;

		// Each group member counts at most once however many slots hold it, so count is the number
		// of distinct members present, not the number of copies.
		for (double member : group) {
			for (double abilityId : held) {
				if (abilityId == member) {
					count++;
					break;
				}
			}
		}
		// Projection Sorcery's Frame Punch counts toward group A through its
		// dynamic virtual id.
		if (group == GROUP_A) {
			double dynamicId = projectionSorceryFramePunchVirtualId();
			// A zero id means the technique is absent; skipping it avoids matching any slot that
			// reads as zero.
			if (dynamicId != 0.0) {
				for (double abilityId : held) {
					if (abilityId == dynamicId) {
						count++;
						break;
					}
				}
			}
		}

		return count;
	}

	/** Frame Punch's virtual id, or 0 if Projection Sorcery isn't registered. */
	private static double projectionSorceryFramePunchVirtualId() {
		TechniqueEntry entry = AddonTechniqueRegistry.find(PROJECTION_SORCERY_TECHNIQUE);
		return entry == null ? 0.0 : entry.virtualIdBase();
	}
}
