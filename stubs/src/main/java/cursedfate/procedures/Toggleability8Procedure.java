// Stand-in for the base mod's Toggleability8: whether hotbar key 8's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability8Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 8);
	}
}
