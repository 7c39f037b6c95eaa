// Stand-in for Minecraft's Mob: a living entity with a target (LivingChangeTargetEvent), a no-AI flag and drop chances.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> f_21340_ = SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135027_);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(f_21340_, (byte) 0);
    }

    public LivingEntity m_5448_() { return target; }

    /** Sets the target unless a LivingChangeTargetEvent listener cancels; listeners may change the new target. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_21525_() { return (f_19804_.m_135370_(f_21340_) & 1) != 0; }

    public void m_21557_(boolean noAi) {
        byte b = f_19804_.m_135370_(f_21340_);
        f_19804_.m_135381_(f_21340_, (byte) (noAi ? b | 1 : b & ~1));
    }

    public boolean m_6142_() { return super.m_6142_() && !m_21525_(); }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }

    /**
     * Minecraft also saves hand and armor drop chances. This stub doesn't persist them, so after a
     * reload every slot is back to 0.085.
     */
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (m_21525_()) tag.m_128379_("NoAI", true);
    }

    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        m_21557_(tag.m_128471_("NoAI"));
    }
}
