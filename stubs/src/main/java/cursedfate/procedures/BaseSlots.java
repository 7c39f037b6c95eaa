// Stand-in helper of the base mod's menu/hotbar procedures: numbered slot fields by hotbar key and preset.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

final class BaseSlots {
	private BaseSlots() {
	}

	static PlayerVariables pv(Entity entity) {
		return entity == null ? null : entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	/** Hotbar key n is slot n, or n + 11 with the second preset. */
	static int phys(PlayerVariables pv, int key) {
		return pv.PresetSwich ? key + 11 : key;
	}

	static Object get(PlayerVariables pv, String field) {
		try {
			return pv.getClass().getField(field).get(pv);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("PlayerVariables." + field, e);
		}
	}

	static void set(PlayerVariables pv, String field, Object value) {
		try {
			pv.getClass().getField(field).set(pv, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("PlayerVariables." + field, e);
		}
	}

	static double num(PlayerVariables pv, int slot) {
		return (Double) get(pv, "AbilityNum" + slot);
	}

	static boolean toggledAt(PlayerVariables pv, int slot) {
		return (Boolean) get(pv, "toggledability" + slot);
	}

	static double ability(Entity entity, int key) {
		PlayerVariables pv = pv(entity);
		return pv == null ? 0 : num(pv, phys(pv, key));
	}

	static boolean toggled(Entity entity, int key) {
		PlayerVariables pv = pv(entity);
		return pv != null && toggledAt(pv, phys(pv, key));
	}

	/** Native Maximum Output abilities. */
	static boolean isMaximumOutput(double id) {
		return id == 5 || id == 91 || id == 99;
	}

	/** Lit while Maximum Output is on and the slot holds a Maximum Output ability. */
	static boolean maximumOutputLit(Entity entity, int key) {
		PlayerVariables pv = pv(entity);
		return pv != null && pv.MaximumOutput && isMaximumOutput(num(pv, phys(pv, key)));
	}

	/** Binds the staged ability to key n; a slot in use (toggled or cooling down) keeps its ability, and the ability moves off other slots of the preset. */
	static void bind(Entity entity, int key) {
		PlayerVariables pv = pv(entity);
		if (pv == null || pv.AbilityToBind == 0)
			return;
		int slot = phys(pv, key);
		if (toggledAt(pv, slot) || (Double) get(pv, "abilitycooldown" + slot) > 0)
			return;
		int first = pv.PresetSwich ? 12 : 1;
		for (int other = first; other < first + 11; other++) {
			if (other != slot && num(pv, other) == pv.AbilityToBind)
				clearSlot(pv, other);
		}
		set(pv, "AbilityNum" + slot, pv.AbilityToBind);
		set(pv, "AbilityChantFlow" + slot, pv.AbilityToBindChantFlow);
		set(pv, "AbilityToggleNum" + slot, 0.0);
		pv.syncPlayerVariables(entity);
	}

	static void clearSlot(PlayerVariables pv, int slot) {
		set(pv, "AbilityNum" + slot, 0.0);
		set(pv, "AbilityChantFlow" + slot, 0.0);
		set(pv, "toggledability" + slot, false);
		set(pv, "AbilityToggleNum" + slot, 0.0);
	}

	static void clear(Entity entity, int key) {
		PlayerVariables pv = pv(entity);
		if (pv == null)
			return;
		clearSlot(pv, phys(pv, key));
		pv.syncPlayerVariables(entity);
	}

	/** Stages menu slot n's ability (and its chant cost) for the next hotbar click; empty and locked (7) slots stage nothing. */
	static void stage(Entity entity, int menuSlot) {
		PlayerVariables pv = pv(entity);
		if (pv == null)
			return;
		double id = (Double) get(pv, "MenuAbilitySlotId" + menuSlot);
		if (id <= 0 || id == 7)
			return;
		double chant = (Double) get(pv, "GuiAbilityFlowChant" + menuSlot);
		pv.AbilityToBind = id;
		pv.AbilityToBindChantFlow = chant;
		pv.GuiFlowChantToBind = chant;
		pv.syncPlayerVariables(entity);
	}
}
