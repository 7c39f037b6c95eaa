// Stand-in for the base mod's Toggleability4: whether hotbar key 4's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability4Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 4);
	}
}
