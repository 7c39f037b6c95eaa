// Stand-in for the base mod's Toggleability11: whether hotbar key 11's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability11Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 11);
	}
}
