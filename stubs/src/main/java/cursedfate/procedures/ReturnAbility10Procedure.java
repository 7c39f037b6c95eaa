// Stand-in for the base mod's ReturnAbility10: the ability id shown on hotbar key 10.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility10Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 10);
	}
}
