// Stand-in for the base mod's Toggleability6: whether hotbar key 6's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability6Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 6);
	}
}
