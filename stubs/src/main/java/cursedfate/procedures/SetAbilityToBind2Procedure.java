// Stand-in for the base mod's SetAbilityToBind2: stages menu slot 2's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind2Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 2);
	}
}
