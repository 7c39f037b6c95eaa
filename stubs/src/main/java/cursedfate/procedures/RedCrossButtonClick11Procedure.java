// Stand-in for the base mod's RedCrossButtonClick11: clears hotbar key 11.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick11Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 11);
	}
}
