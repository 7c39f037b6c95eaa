// Stand-in for the base mod's StopDomainMusic: the domain entity's music stops.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class StopDomainMusicProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity != null)
			entity.getPersistentData().m_128473_("DomainMusicPlaying");
	}
}
