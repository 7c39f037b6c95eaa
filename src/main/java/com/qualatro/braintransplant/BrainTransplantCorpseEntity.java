/*
 * Defines a non-collidable entity that keeps an owner UUID and a model-customization byte in
 * synced entity data. Its technique, owner name and projection style live in persistent data
 * instead. Each tick it applies its own fall step while the m_20096_ check is false, and zeroes
 * its velocity otherwise. On the side where the level's m_5776_ check is false, it counts down its
 * lifetime and then calls m_146870_. Save and load cover only the owner, remaining ticks and
 * customization byte; the persistent-data fields are not written by these two methods.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.compat.ProjectionSorceryStyle;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BrainTransplantCorpseEntity extends Entity {
    /**
     * 20 * 15 = 300 ticks.
     */
    public static final int LIFETIME_TICKS = 20 * 15;

    /**
     * Keys in the entity's persistent data, separate from the save tags handled in m_7378_ and
     * m_7380_.
     */
    private static final String TECHNIQUE_KEY = "cursedfate_brain_transplant_corpse_technique";
    private static final String OWNER_NAME_KEY = "cursedfate_brain_transplant_corpse_owner_name";
    private static final String PROJECTION_STYLE_KEY = "cursedfate_brain_transplant_corpse_projection_style";
    private static final String JARONA_STYLE_KEY = "cursedfate_brain_transplant_corpse_projection_style_jarona";
    private static final String REMAINING_TICKS_TAG = "RemainingTicks";
    private static final String MODEL_CUSTOMIZATION_TAG = "ModelCustomization";

    /**
     * An empty Optional stands for no owner; setOwnerId maps null to empty and getOwnerId maps
     * empty back to null.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(BrainTransplantCorpseEntity.class,
                    EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Byte> MODEL_CUSTOMIZATION =
            SynchedEntityData.m_135353_(BrainTransplantCorpseEntity.class,
                    EntityDataSerializers.f_135027_);

    /**
     * Starts at the full lifetime; m_7378_ overwrites it only when the save holds RemainingTicks.
     */
    private int remainingTicks = LIFETIME_TICKS;

    public BrainTransplantCorpseEntity(EntityType<? extends BrainTransplantCorpseEntity> type, Level level) {
        super(type, level);
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(OWNER).orElse(null);
    }

    public void setOwnerId(UUID ownerId) {
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerId));
    }

    public byte getModelCustomization() {
        return this.f_19804_.m_135370_(MODEL_CUSTOMIZATION);
    }

    public void setModelCustomization(byte customization) {
        this.f_19804_.m_135381_(MODEL_CUSTOMIZATION, customization);
    }

    public String getTechnique() {
        return this.getPersistentData().m_128461_(TECHNIQUE_KEY);
    }

    public void setTechnique(String technique) {
        this.getPersistentData().m_128359_(TECHNIQUE_KEY, technique);
    }

    public String getOwnerName() {
        return this.getPersistentData().m_128461_(OWNER_NAME_KEY);
    }

    public ProjectionSorceryStyle getProjectionStyle() {
        // Reads with the same key pair that setProjectionStyle writes, so the two calls must keep
        // using matching keys.
        return ProjectionSorceryStyle.read(this.getPersistentData(), PROJECTION_STYLE_KEY, JARONA_STYLE_KEY);
    }

    public void setProjectionStyle(ProjectionSorceryStyle style) {
        style.write(this.getPersistentData(), PROJECTION_STYLE_KEY, JARONA_STYLE_KEY);
    }

    public void setOwnerName(String ownerName) {
        this.getPersistentData().m_128359_(OWNER_NAME_KEY, ownerName);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While the check is false, vertical speed gets 0.08 subtracted, then is multiplied by
        // 0.98, and horizontal speed is zeroed. Example: from 0 it goes to -0.0784, then (-0.0784
        // - 0.08) * 0.98 = -0.155232.
        if (!this.m_20096_()) {
            this.m_20334_(0.0, (this.m_20184_().f_82480_ - 0.08) * 0.98, 0.0);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            this.m_20256_(Vec3.f_82478_);
        }
        // Pre-decrement: starting from 300, the 300th counted tick brings the value to 0 and
        // triggers m_146870_. A loaded value of 0 or less triggers it on the first counted tick.
        if (!this.m_9236_().m_5776_() && --this.remainingTicks <= 0) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        // Both synced entries start empty: no owner and customization 0.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(MODEL_CUSTOMIZATION, (byte) 0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The owner is read only when the tag holds an Owner entry, so a save without one leaves
        // the owner empty.
        if (tag.m_128403_("Owner")) {
            this.setOwnerId(tag.m_128342_("Owner"));
        }
        if (tag.m_128441_(REMAINING_TICKS_TAG)) {
            this.remainingTicks = tag.m_128451_(REMAINING_TICKS_TAG);
        }
        if (tag.m_128441_(MODEL_CUSTOMIZATION_TAG)) {
            this.setModelCustomization(tag.m_128445_(MODEL_CUSTOMIZATION_TAG));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The owner is written only when set, matching the guarded read in m_7378_.
        UUID ownerId = this.getOwnerId();
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        tag.m_128405_(REMAINING_TICKS_TAG, this.remainingTicks);
        tag.m_128344_(MODEL_CUSTOMIZATION_TAG, this.getModelCustomization());
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
