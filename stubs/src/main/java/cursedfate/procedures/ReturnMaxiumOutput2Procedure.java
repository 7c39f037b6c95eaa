// Stand-in for the base mod's ReturnMaxiumOutput2: whether hotbar key 2 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput2Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 2);
	}
}
