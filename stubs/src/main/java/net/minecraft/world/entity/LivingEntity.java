// Stand-in for Minecraft's LivingEntity: health, damage and death with the Forge events, effects, attributes, equipment, living tick.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public int f_20916_, f_20919_;
    protected boolean f_20890_;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22284_})
            attributes.put(a, new AttributeInstance(a, this::m_21042_));
        m_21153_(m_21233_());
    }

    protected void m_8097_() {
        f_19804_.m_135372_(f_20961_, 1.0F);
    }

    // ---- attributes

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.m_22135_();
    }

    /** An attribute changed: health never stays above a lowered maximum. */
    protected void m_21042_(AttributeInstance instance) {
        if (instance.m_22099_() == Attributes.f_22276_ && m_21223_() > m_21233_()) m_21153_(m_21233_());
    }

    // ---- health, damage, death

    public float m_21223_() { return f_19804_.m_135370_(f_20961_); }
    public void m_21153_(float health) { f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity mob) { this.lastHurtByMob = mob; }
    public LivingEntity m_21232_() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    /** Attack: LivingAttackEvent (cancelable), then LivingHurtEvent, resistance, LivingDamageEvent, health drop; death at 0. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_21224_()) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            if (attacker instanceof Player p) lastHurtByPlayer = p;
        }
        // This stub has no invulnerability window, shield blocking or knockback, so every accepted
        // hit lands in full. In Minecraft, a hit during invulnerableTime deals only what exceeds
        // the previous hit.
        f_20916_ = 10;
        m_6475_(source, amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.bypassesInvulnerability())
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount > 0) m_21153_(m_21223_() - amount);
    }

    /** Death: LivingDeathEvent (cancelable); a dead non-player leaves the level at once. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        afterDeath(source);
    }

    protected void afterDeath(DamageSource source) {
        // Minecraft keeps a dead entity for about 20 ticks of dying animation and drops its loot.
        // This stub removes the entity at once and drops nothing, so f_20919_ never gets to count.
        m_142687_(RemovalReason.KILLED);
    }

    public void m_6074_() { m_6469_(m_269291_().genericKill(), Float.MAX_VALUE); }

    // ---- effects

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        if (existing == null) {
            // Unlike Forge, this stub posts no MobEffectEvent (Applicable, Added, Remove,
            // Expired), so listeners never see effects added, removed or expired.
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, instance.m_19564_());
            return true;
        }
        int ampBefore = existing.m_19564_();
        if (!existing.m_19558_(instance)) return false;
        existing.m_19544_().m_6386_(this, ampBefore);
        existing.m_19544_().m_6385_(this, existing.m_19564_());
        return true;
    }

    public MobEffectInstance m_6234_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.m_6386_(this, removed.m_19564_());
        return removed;
    }

    public boolean m_21195_(MobEffect effect) { return m_6234_(effect) != null; }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) m_6234_(e);
        return any;
    }

    protected void m_21217_() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance != null && !instance.m_19552_(this, () -> {})) m_6234_(effect);
        }
    }

    // ---- equipment

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    // ---- ticking

    /** LivingTickEvent (cancelable), then the base tick (effects) and movement. */
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_213877_()) m_8107_();
        if (f_20916_ > 0) f_20916_--;
    }

    public void m_6075_() {
        super.m_6075_();
        if (!m_9236_().m_5776_()) m_21217_();
        if (m_21224_()) f_20919_++;
    }

    /** Movement: entities with their own AI fall under gravity and slow down by friction. */
    public void m_8107_() {
        if (!m_6142_()) return;
        Vec3 v = m_20184_();
        if (!m_20068_() && !m_20096_()) v = new Vec3(v.f_82479_, v.f_82480_ - 0.08, v.f_82481_);
        if (v.m_82556_() > 1.0E-7) m_6478_(MoverType.SELF, v);
        // This stub uses fixed ground friction (0.6 × 0.91) and no vertical motion on the ground.
        // It ignores block slipperiness, movement input, the speed attribute and fluids, which
        // Minecraft's travel logic applies.
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, m_20096_() ? 0.0 : v.f_82480_ * 0.98, v.f_82481_ * friction);
    }

    /** Whether this entity moves itself on this side. */
    public boolean m_6142_() { return !m_9236_().m_5776_(); }

    // ---- save and load

    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        ListTag effects = new ListTag();
        for (MobEffectInstance e : activeEffects.values()) effects.add(e.m_19555_(new CompoundTag()));
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
        ListTag attrs = new ListTag();
        attributes.forEach((attribute, instance) -> {
            CompoundTag a = new CompoundTag();
            // Minecraft saves the attribute's registry key as "Name". This stub writes the
            // description id, so its tags don't match real saves.
            a.m_128359_("Name", attribute.m_22087_());
            a.m_128347_("Base", instance.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : instance.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.m_22209_());
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.add(mt);
            }
            if (!mods.isEmpty()) a.m_128365_("Modifiers", mods);
            attrs.add(a);
        });
        tag.m_128365_("Attributes", attrs);
    }

    protected void m_7378_(CompoundTag tag) {
        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag a = attrs.m_128728_(i);
            for (AttributeInstance instance : attributes.values()) {
                if (!instance.m_22099_().m_22087_().equals(a.m_128461_("Name"))) continue;
                instance.m_22100_(a.m_128459_("Base"));
                ListTag mods = a.m_128437_("Modifiers", 10);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.m_128728_(j);
                    UUID id = mt.m_128342_("UUID");
                    instance.m_22120_(id);
                    instance.m_22118_(new AttributeModifier(id, mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
                }
            }
        }
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance e = MobEffectInstance.m_19560_(effects.m_128728_(i));
            if (e != null) m_7292_(e);
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
    }
}
