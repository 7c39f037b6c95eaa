// Stand-in for the projection addon's second boss mob, whose skin texture is chosen per mob, synced and saved.
package com.bless.naoyaaddon.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NaobitoEntity extends Mob {
    private static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.m_135353_(NaobitoEntity.class, EntityDataSerializers.f_135030_);

    public NaobitoEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TEXTURE, "naobito");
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
