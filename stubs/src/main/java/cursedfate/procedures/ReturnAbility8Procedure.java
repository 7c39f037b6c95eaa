// Stand-in for the base mod's ReturnAbility8: the ability id shown on hotbar key 8.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility8Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 8);
	}
}
