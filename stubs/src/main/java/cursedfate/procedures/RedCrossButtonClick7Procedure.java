// Stand-in for the base mod's RedCrossButtonClick7: clears hotbar key 7.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick7Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 7);
	}
}
