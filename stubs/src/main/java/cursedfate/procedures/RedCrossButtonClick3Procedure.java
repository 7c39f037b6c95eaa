// Stand-in for the base mod's RedCrossButtonClick3: clears hotbar key 3.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick3Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 3);
	}
}
