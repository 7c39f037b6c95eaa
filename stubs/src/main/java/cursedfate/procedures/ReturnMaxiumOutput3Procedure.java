// Stand-in for the base mod's ReturnMaxiumOutput3: whether hotbar key 3 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput3Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 3);
	}
}
