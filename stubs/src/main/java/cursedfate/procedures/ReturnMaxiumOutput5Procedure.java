// Stand-in for the base mod's ReturnMaxiumOutput5: whether hotbar key 5 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput5Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 5);
	}
}
