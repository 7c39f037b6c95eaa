// Stand-in for the cursed-bosses addon's boss: a humanoid mob carrying a base-mod technique (saved), fighting whoever hurts it.
package cfbosses.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CursedBossEntity extends Mob {
    private String technique = "Blood Manipulation";

    public CursedBossEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    String techniqueName() { return technique; }

    public void setTechnique(String technique) { this.technique = technique; }

    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this && !m_21525_()) m_6710_(attacker);
        return hurt;
    }

    /** Walks at its target and strikes it every two seconds within reach. */
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = m_5448_();
        if (m_9236_().m_5776_() || m_21525_() || !m_6084_() || target == null) return;
        if (!target.m_6084_() || target.m_20280_(this) > 32 * 32) {
            m_6710_(null);
            return;
        }
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_(), d = Math.sqrt(dx * dx + dz * dz);
        if (d > 2) m_6478_(MoverType.SELF, new Vec3(dx / d * 0.3, 0, dz / d * 0.3));
        else if (f_19797_ % 40 == 0) target.m_6469_(m_269291_().m_269333_(this), 6.0F);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Technique", technique);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Technique")) technique = tag.m_128461_("Technique");
    }
}
