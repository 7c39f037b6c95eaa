// Stand-in for the base mod's Toggleability1: whether hotbar key 1's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability1Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 1);
	}
}
