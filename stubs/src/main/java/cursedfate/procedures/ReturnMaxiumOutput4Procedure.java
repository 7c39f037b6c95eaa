// Stand-in for the base mod's ReturnMaxiumOutput4: whether hotbar key 4 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput4Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 4);
	}
}
