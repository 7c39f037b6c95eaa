// Stand-in for the corpse mod's corpse: holds a player's Death (items, name), shows the owner, turns to a skeleton with age.
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.CorpseMod;
import de.maxhenkel.corpse.corelib.death.Death;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This stub defines no interaction, so right-clicking the corpse does nothing, unlike the corpse
 * mod, where the corpse opens a screen from which the stored items can be taken back.
 */
public class CorpseEntity extends Entity {
    /** Ticks after which a corpse is only bones. */
    public static final int SKELETON_TICKS = 20 * 60 * 20;
    private static final EntityDataAccessor<Optional<UUID>> ID =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> NAME =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> SKELETON =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> MODEL =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135027_);

    private Death death;
    private int age;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    public static CorpseEntity create(ServerPlayer player, Death death) {
        CorpseEntity corpse = new CorpseEntity(CorpseMod.CORPSE.get(), player.m_9236_());
        corpse.death = death;
        corpse.f_19804_.m_135381_(ID, Optional.ofNullable(death.getPlayerUUID()));
        corpse.f_19804_.m_135381_(NAME, death.getPlayerName());
        corpse.f_19804_.m_135381_(MODEL, death.getModel());
        corpse.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        return corpse;
    }

    public Death getDeath() { return death; }

    public Optional<UUID> getCorpseUUID() { return f_19804_.m_135370_(ID); }

    public String getCorpseName() { return f_19804_.m_135370_(NAME); }

    public byte getCorpseModel() { return f_19804_.m_135370_(MODEL); }

    public boolean isSkeleton() { return f_19804_.m_135370_(SKELETON); }

    public void setSkeleton(boolean skeleton) { f_19804_.m_135381_(SKELETON, skeleton); }

    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && ++age >= SKELETON_TICKS && !isSkeleton()) setSkeleton(true);
    }

    protected void m_8097_() {
        f_19804_.m_135372_(ID, Optional.empty());
        f_19804_.m_135372_(NAME, "");
        f_19804_.m_135372_(SKELETON, false);
        f_19804_.m_135372_(MODEL, (byte) 0);
    }

    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Death")) {
            death = Death.fromNBT(tag.m_128469_("Death"));
            f_19804_.m_135381_(ID, Optional.ofNullable(death.getPlayerUUID()));
            f_19804_.m_135381_(NAME, death.getPlayerName());
            f_19804_.m_135381_(MODEL, death.getModel());
        }
        age = tag.m_128451_("Age");
        setSkeleton(tag.m_128471_("Skeleton"));
    }

    protected void m_7380_(CompoundTag tag) {
        if (death != null) tag.m_128365_("Death", death.toNBT(true));
        tag.m_128405_("Age", age);
        tag.m_128379_("Skeleton", isSkeleton());
    }
}
