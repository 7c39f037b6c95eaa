// Stand-in for the base mod's RedCrossButtonClick4: clears hotbar key 4.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick4Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 4);
	}
}
