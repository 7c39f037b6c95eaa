// Stand-in for the base mod's Toggleability2: whether hotbar key 2's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability2Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 2);
	}
}
