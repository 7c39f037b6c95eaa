// Stand-in for the base mod's Toggleability7: whether hotbar key 7's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability7Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 7);
	}
}
