// Stand-in for Minecraft's MobEffectInstance: an applied effect with duration, amplifier and flags; ticks, merges, saves.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }
    public boolean m_267577_() { return duration == -1; }

    /** Merges a newly applied instance: a higher amplifier replaces all, the same amplifier extends the duration. */
    public boolean m_19558_(MobEffectInstance other) {
        // No hidden effect: the game keeps a weaker, longer effect to resume after the stronger
        // one ends; here it is lost.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.duration > duration || other.duration == -1) && duration != -1) {
            duration = other.duration;
            changed = true;
        }
        // The game copies ambient only when the new one is not ambient or something else changed;
        // here any difference is copied.
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /** One tick: applies the effect's action when due, counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is never called here; the game runs it when a hidden effect takes over.
        if (duration == -1 || duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            if (duration > 0) duration--;
        }
        return duration == -1 || duration > 0;
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128344_("Id", (byte) MobEffect.m_19459_(effect));
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = MobEffect.m_19453_(tag.m_128445_("Id") & 0xFF);
        if (effect == null) return null;
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"), visible,
                tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible);
    }

    public int compareTo(MobEffectInstance o) { return Integer.compare(duration, o.duration); }

    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && m.effect == effect && m.duration == duration && m.amplifier == amplifier && m.ambient == ambient;
    }

    public int hashCode() { return effect.hashCode() * 31 + duration * 7 + amplifier; }
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
