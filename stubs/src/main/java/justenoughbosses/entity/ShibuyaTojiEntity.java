// Stand-in for a boss mob of the optional bosses addon whose skin texture is chosen per mob, synced and saved.
package justenoughbosses.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ShibuyaTojiEntity extends Mob {
    private static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.m_135353_(ShibuyaTojiEntity.class, EntityDataSerializers.f_135030_);

    public ShibuyaTojiEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TEXTURE, "shibuya_toji");
    }

    public String getTexture() { return f_19804_.m_135370_(TEXTURE); }

    public void setTexture(String texture) { f_19804_.m_135381_(TEXTURE, texture); }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Texture", getTexture());
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Texture")) setTexture(tag.m_128461_("Texture"));
    }
}
