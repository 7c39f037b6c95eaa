/*
 * Runs after GoToInnateProcedure.execute and overwrites the secondary menu slot fields that
 * execute has just written. The guards return early for world.m_5776_(), a missing capability, an
 * active harvest for entity.m_20148_(), any real technique other than TECHNIQUE_NAME, and any
 * non-Player entity; in each of those cases the original menu stays as it was. Mechamaru form
 * hands the whole menu to SecondaryMenuLogic.populateAs. Otherwise slot 1 is written here and
 * slots 2-6 are filled by applyLockedSlot from BrainTransplantPlayerState, with
 * syncPlayerVariables called once at the end.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.MechamaruHotbarSwap;
import com.qualatro.braintransplant.SecondaryMenuLogic;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.GoToInnateProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rebuilds the secondary ability menu for a Brain Transplant user at the tail of the vanilla
 * rebuild: slot 1 becomes the Hijack entry and slots 2-6 show the player's locked abilities.
 * In Mechamaru form the menu is populated as Puppet Manipulation instead.
 */
@Mixin(value = GoToInnateProcedure.class, remap = false)
public class GoToInnateProcedureMixin {

	/**
	 * TAIL injection means anything written here wins over what execute set for the same fields.
	 */
	@Inject(method = "execute", at = @At("TAIL"))
	private static void cursedfatebraintransplant$populateMenu(LevelAccessor world, Entity entity, CallbackInfo ci) {
		if (world.m_5776_())
			return;
		// This first capability lookup serves only the guards; a null result stops the rebuild.
		CursedfateModVariables.PlayerVariables pv = entity
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// Leave the menu alone while a harvest is in progress.
		if (pv == null || SecondaryMenuLogic.isHarvesting(entity.m_20148_()))
			return;
		// The pattern binding supplies the Player that the locked-ability lookups below need.
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(entity))
				|| !(entity instanceof Player player))
			return;
		// This branch returns before the block below, so none of the slot writes or the sync here
		// run in Mechamaru form.
		if (pv.InMechamaruForm) {
			SecondaryMenuLogic.populateAs(player, MechamaruHotbarSwap.PUPPET_TECHNIQUE);
			return;
		}

		// The writes go through ifPresent on a second lookup; if the capability is absent nothing
		// is written and no sync is sent.
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			capability.InnateMenuOpened = false;

			// Slot 1 holds the Hijack entry.
			capability.MenuAbilitySlotId1 = BrainTransplantAddon.ABILITY_ID;
			capability.AbilityMenuDescribsion1 = BrainTransplantAddon.ABILITY_NAME;
			// The Hijack entry always shows a chant cost of 0.
			capability.GuiAbilityFlowChant1 = 0;

			// Menu slots 2-6 show locked abilities 1-5.
			for (int slot = 2; slot <= 6; slot++)
				applyLockedSlot(capability, slot, slot - 1, player);
			// The sync is called once, after all six slots are written.
			capability.syncPlayerVariables(entity);
		});
	}

	/**
	 * Menu slot n reads lock slot n-1, so menu slots 2..6 map to locked abilities 1..5.
	 */
	private static void applyLockedSlot(CursedfateModVariables.PlayerVariables capability, int slot, int lockSlot,
			Player player) {
		double id = BrainTransplantPlayerState.getLockedAbility(player, lockSlot);
		// An id of 0.0 marks an empty lock slot, and its description stays empty without calling
		// the getter. For example, id 53 with "Copy Fire" becomes "Copy Variant Fire", while "Copy
		// Variant Fire" is left unchanged.
		String description = id == 0.0 ? ""
				: BrainTransplantPlayerState.getLockedAbilityDescription(player, lockSlot);
		// Copy abilities (id 53) are shown as "Copy Variant ...".
		if (id == CopyHotbarBinding.COPY_ABILITY_ID && description.startsWith("Copy")
				&& !description.startsWith("Copy Variant"))
			description = "Copy Variant" + description.substring("Copy".length());
		// Empty slots show no chant cost.
		double chant = id == 0.0 ? 0
				: BrainTransplantPlayerState.getLockedAbilityChantCost(player, lockSlot);
		// The capability keeps a separately named field per slot, so the switch picks the field
		// set. The default case can only be reached if the loop bounds stop matching these cases.
		switch (slot) {
			case 2 -> {
				capability.MenuAbilitySlotId2 = id;
				capability.AbilityMenuDescribsion2 = description;
				capability.GuiAbilityFlowChant2 = chant;
			}
			case 3 -> {
				capability.MenuAbilitySlotId3 = id;
				capability.AbilityMenuDescribsion3 = description;
				capability.GuiAbilityFlowChant3 = chant;
			}
			case 4 -> {
				capability.MenuAbilitySlotId4 = id;
				capability.AbilityMenuDescribsion4 = description;
				capability.GuiAbilityFlowChant4 = chant;
			}
			case 5 -> {
				capability.MenuAbilitySlotId5 = id;
				capability.AbilityMenuDescribsion5 = description;
				capability.GuiAbilityFlowChant5 = chant;
			}
			case 6 -> {
				capability.MenuAbilitySlotId6 = id;
				capability.AbilityMenuDescribsion6 = description;
				capability.GuiAbilityFlowChant6 = chant;
			}
			default -> throw new IllegalArgumentException("slot " + slot);
		}
	}
}
