// Stand-in for the base mod's per-tick procedure 5: Lava Palm charge (fires LavaPalmStart) and its 10 s duration (LavaPalmStop).
package cursedfate.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTicks5Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		CompoundTag data = entity.getPersistentData();
		if (data.m_128459_("LavaPalmCharge") > 0) {
			double left = data.m_128459_("LavaPalmCharge") - 1;
			data.m_128347_("LavaPalmCharge", left);
			if (left <= 0) {
				data.m_128473_("LavaPalmCharge");
				LavaPalmStartProcedure.execute(world, x, y, z, entity);
			}
		} else if (data.m_128471_("LavaPalmActive")) {
			double ticks = data.m_128459_("LavaPalmTicks") + 1;
			data.m_128347_("LavaPalmTicks", ticks);
			if (ticks >= 200)
				LavaPalmStopProcedure.execute(world, x, y, z, entity);
		}
	}
}
