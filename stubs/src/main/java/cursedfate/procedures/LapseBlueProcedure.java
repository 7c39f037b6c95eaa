// Stand-in for the base mod's Lapse Blue cast: pulls nearby living entities to a point ahead of the caster, then sets the cooldown.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class LapseBlueProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || BaseSlots.pv(entity) == null)
			return;
		double[] look = BaseCasts.look(entity);
		double cx = x + look[0] * 5, cz = z + look[1] * 5;
		for (LivingEntity target : BaseCasts.around(entity, 10)) {
			double dx = cx - target.m_20185_(), dz = cz - target.m_20189_();
			target.m_20334_(dx * 0.3, 0.2, dz * 0.3);
		}
		BaseCasts.tell(entity, "§9Lapse Blue");
		AbilityCooldownSetProcedure.execute(world, entity, 10);
	}
}
