// Stand-in for the base mod's ReturnAbility7: the ability id shown on hotbar key 7.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility7Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 7);
	}
}
