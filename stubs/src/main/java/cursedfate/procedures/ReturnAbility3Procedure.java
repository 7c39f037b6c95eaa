// Stand-in for the base mod's ReturnAbility3: the ability id shown on hotbar key 3.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility3Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 3);
	}
}
