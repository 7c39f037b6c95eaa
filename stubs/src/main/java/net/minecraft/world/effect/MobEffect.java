// Stand-in for Minecraft's MobEffect: a status effect type with category, colour, attribute modifiers and per-tick action.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class MobEffect {
    private static final List<MobEffect> BY_ID = new ArrayList<>();
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    private Object clientExtensions;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
        BY_ID.add(this);
        initializeClient(ext -> this.clientExtensions = ext);
    }

    /**
     * Ids here are creation order from 0; the game takes them from the effect registry.
     */
    public static int m_19459_(MobEffect effect) { return BY_ID.indexOf(effect); }
    public static MobEffect m_19453_(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null; }

    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return false; }

    public String m_19481_() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        // An unregistered effect gets "effect.unregistered." plus its index here; the game gives
        // "effect.unregistered_sadface".
        return key == null ? "effect.unregistered." + m_19459_(this) : "effect." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) { return false; }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), this::m_19481_, amount, operation));
        return this;
    }

    public void m_6385_(LivingEntity entity, int amplifier) {
        attributeModifiers.forEach((attribute, mod) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(mod.m_22209_());
                instance.m_22118_(new AttributeModifier(mod.m_22209_(), m_19481_() + " " + amplifier, mod.m_22218_() * (amplifier + 1), mod.m_22217_()));
            }
        });
    }

    public void m_6386_(LivingEntity entity, int amplifier) {
        attributeModifiers.forEach((attribute, mod) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) instance.m_22120_(mod.m_22209_());
        });
    }

    /** Forge: lets a client-side effect register its rendering extensions. */
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
    }

    public Object getEffectRendererInternal() { return clientExtensions; }

    public String toString() { return m_19481_(); }
}
