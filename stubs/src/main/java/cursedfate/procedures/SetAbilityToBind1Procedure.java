// Stand-in for the base mod's SetAbilityToBind1: stages menu slot 1's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind1Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 1);
	}
}
