/*
 * When a non-body entity of this type dies on a server level, onDeath creates a new one of the
 * same type, copies values and the texture from the dead one, and becomeBody gives it BODY_NAME
 * plus a tick counter in its persistent data. isBody recognises a body by that name alone.
 * onAttack then cancels every attack on a body, and onLivingTick applies a simple fall to it and
 * counts the counter down until m_146870_ is called.
 */
package com.qualatro.braintransplant;

import cursedfate.entity.ShinjukuShowdownSukunaaEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Same as {@link YujiBrainTransplantEvents} but for Sukuna. */
public final class SukunaBrainTransplantEvents {

    private static final Component BODY_NAME = Component.m_237113_("§4Sukuna's Corpse");
    /**
     * 300 ticks, which is 15 seconds at Minecraft's 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 20 * 15;
    private static final String DESPAWN_TICKS_KEY =
            "cursedfate_brain_transplant_sukuna_despawn_ticks";

    private SukunaBrainTransplantEvents() {}

    /**
     * The name's text must match BODY_NAME's text exactly. A null name goes through
     * String.equals(null), which returns false.
     */
    public static boolean isBody(ShinjukuShowdownSukunaaEntity sukuna) {
        return BODY_NAME.getString().equals(
                sukuna.m_7770_() != null ? sukuna.m_7770_().getString() : null);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof ShinjukuShowdownSukunaaEntity sukuna && isBody(sukuna)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // isBody is checked before anything is spawned, so a body's own death never creates a
        // second body.
        if (!(event.getEntity() instanceof ShinjukuShowdownSukunaaEntity sukuna)) return;
        if (isBody(sukuna)) return;
        // The level must be a ServerLevel, so nothing happens on a client level.
        if (!(sukuna.m_9236_() instanceof ServerLevel level)) return;

        ShinjukuShowdownSukunaaEntity body =
                (ShinjukuShowdownSukunaaEntity) sukuna.m_6095_().m_20615_(level);
        if (body == null) return;

        body.m_7678_(sukuna.m_20185_(), sukuna.m_20186_(), sukuna.m_20189_(),
                sukuna.m_146908_(), sukuna.m_146909_());
        body.f_20883_ = sukuna.f_20883_;
        body.f_20885_ = sukuna.f_20885_;
        body.setTexture(sukuna.getTexture());

        // becomeBody runs before m_7967_ receives the body, so at that point it already carries
        // BODY_NAME and a full counter.
        becomeBody(body);
        level.m_7967_(body);
        sukuna.m_6842_(true);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ShinjukuShowdownSukunaaEntity sukuna)) return;
        if (!isBody(sukuna)) return;
        // This runs on both sides. Only the code after the m_5776_ check is limited to the case
        // where that call returns false.
        sukuna.f_19789_ = 0.0f;
        if (sukuna.m_9236_().m_5776_()) return;

        if (sukuna.m_20096_()) {
            sukuna.m_20256_(Vec3.f_82478_);
        } else {
            // Horizontal motion is dropped. Vertical speed gains -0.08 and is then scaled by 0.98:
            // from rest, vy becomes -0.0784, then (-0.0784-0.08)*0.98 = -0.155232 on the next
            // tick.
            sukuna.m_20334_(0.0, (sukuna.m_20184_().f_82480_ - 0.08) * 0.98, 0.0);
            sukuna.m_6478_(MoverType.SELF, sukuna.m_20184_());
        }

        CompoundTag tag = sukuna.getPersistentData();
        int remaining = tag.m_128451_(DESPAWN_TICKS_KEY) - 1;
        // Starting from 300, the stored value reaches 299 after the first tick, and m_146870_ is
        // called on the 300th tick. A stored value of 1 or less triggers it at once.
        if (remaining <= 0) {
            sukuna.m_146870_();
        } else {
            tag.m_128405_(DESPAWN_TICKS_KEY, remaining);
        }
    }

    private static void becomeBody(ShinjukuShowdownSukunaaEntity sukuna) {
        sukuna.m_21557_(true);
        sukuna.m_6710_(null);
        sukuna.m_20256_(Vec3.f_82478_);
        // Setting this name is what makes isBody true, so the attack and tick handlers take over
        // this entity from here on.
        sukuna.m_6593_(BODY_NAME);
        sukuna.m_20340_(false);
        sukuna.getPersistentData().m_128405_(DESPAWN_TICKS_KEY, LIFETIME_TICKS);
    }
}
