// Stand-in for the base mod's ReturnMaxiumOutput7: whether hotbar key 7 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput7Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 7);
	}
}
