// Stand-in for the base mod's Toggleability3: whether hotbar key 3's ability is toggled on.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class Toggleability3Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.toggled(entity, 3);
	}
}
