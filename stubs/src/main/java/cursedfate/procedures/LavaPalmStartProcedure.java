// Stand-in for the base mod's Lava Palm start: coats the palm in lava (slot toggled on), blasts entities close in front, sets a short start cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LavaPalmStartProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		for (LivingEntity target : BaseCasts.inFront(entity, 3))
			BaseCasts.push(entity, target, 1.2, 0.4);
		entity.getPersistentData().m_128379_("LavaPalmActive", true);
		entity.getPersistentData().m_128347_("LavaPalmTicks", 0);
		BaseCasts.toggle(entity, pv, BaseCasts.held(pv), true);
		BaseCasts.tell(entity, "§6Lava Palm");
		AbilityCooldownSetProcedure.execute(world, entity, 1);
	}
}
