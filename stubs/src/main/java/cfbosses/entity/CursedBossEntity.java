// Stand-in for the optional cursed-bosses addon's boss mob: a mob that carries a cursed technique (saved with it).
package cfbosses.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class CursedBossEntity extends Mob {
    private String technique = "Blood Manipulation";

    public CursedBossEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    String techniqueName() { return technique; }

    public void setTechnique(String technique) { this.technique = technique; }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Technique", technique);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Technique")) technique = tag.m_128461_("Technique");
    }
}
