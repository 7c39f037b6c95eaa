// Stand-in for the base mod's domain removal (inside): frees the entities the owner's domain at x y z holds.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class RemoveDomainNewProcedure {
	public static void execute(LevelAccessor world, Entity entity, double x, double y, double z) {
		if (entity == null || !(world instanceof Level level))
			return;
		String owner = entity.m_20149_();
		for (LivingEntity inside : level.m_6443_(LivingEntity.class, new AABB(x - 26, y - 26, z - 26, x + 26, y + 26, z + 26),
				e -> owner.equals(e.getPersistentData().m_128461_("InDomainOf"))))
			inside.getPersistentData().m_128473_("InDomainOf");
	}
}
