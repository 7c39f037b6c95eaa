// Stand-in for the base mod's Toggleability10: whether hotbar key 10's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability10Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 10);
	}
}
