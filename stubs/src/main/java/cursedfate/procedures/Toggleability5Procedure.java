// Stand-in for the base mod's Toggleability5: whether hotbar key 5's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability5Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 5);
	}
}
