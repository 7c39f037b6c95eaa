// Stand-in for the base mod's SetAbilityToBind4: stages menu slot 4's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind4Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 4);
	}
}
