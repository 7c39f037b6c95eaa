// Stand-in for the base mod's ReturnAbility1: the ability id shown on hotbar key 1.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility1Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 1);
	}
}
