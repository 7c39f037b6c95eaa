// Stand-in for the base mod's Toggleability9: whether hotbar key 9's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability9Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 9);
	}
}
