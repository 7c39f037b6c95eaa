/*
 * Handles this entity type with a corpse mechanism: a death on a server level spawns a same-type
 * copy, which becomeBody tags with BODY_NAME and a despawn counter kept in persistent data. The
 * tick handler then lets the tagged copy fall and counts it down, and the attack handler makes it
 * immune. All three event handlers identify the copy through isBody, which compares names, so
 * renaming any entity of this type to the same text makes it behave as a body.
 */
package com.qualatro.braintransplant;

import cursedfate.entity.YujiItadoriEntity;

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

public final class YujiBrainTransplantEvents {

    private static final Component BODY_NAME = Component.m_237113_("§6Yuji's Corpse");
    private static final int LIFETIME_TICKS = 20 * 15;
    private static final String DESPAWN_TICKS_KEY =
            "cursedfate_brain_transplant_yuji_despawn_ticks";

    private YujiBrainTransplantEvents() {}

    /**
     * A body is any entity of this type whose name's text equals BODY_NAME's text. A null name
     * yields false.
     */
    public static boolean isBody(YujiItadoriEntity yuji) {
        return BODY_NAME.getString().equals(
                yuji.m_7770_() != null ? yuji.m_7770_().getString() : null);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof YujiItadoriEntity yuji && isBody(yuji)) {
            event.setCanceled(true);
        }
    }

    /**
     * LOWEST priority makes this handler run after those with higher priority on the same event. A
     * body's death returns early, so bodies do not chain.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof YujiItadoriEntity yuji)) return;
        if (isBody(yuji)) return;
        if (!(yuji.m_9236_() instanceof ServerLevel level)) return;

        // A fresh entity of the dead one's type is created in the same level. If creation yields
        // null, no body appears.
        YujiItadoriEntity body = (YujiItadoriEntity) yuji.m_6095_().m_20615_(level);
        if (body == null) return;

        body.m_7678_(yuji.m_20185_(), yuji.m_20186_(), yuji.m_20189_(),
                yuji.m_146908_(), yuji.m_146909_());
        body.f_20883_ = yuji.f_20883_;
        body.f_20885_ = yuji.f_20885_;
        body.setTexture(yuji.getTexture());

        becomeBody(body);
        level.m_7967_(body);
        yuji.m_6842_(true);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof YujiItadoriEntity yuji)) return;
        if (!isBody(yuji)) return;

        // This is set before the client check, so both sides apply it.
        yuji.f_19789_ = 0.0f;
        if (yuji.m_9236_().m_5776_()) return;

        if (yuji.m_20096_()) {
            yuji.m_20256_(Vec3.f_82478_);
        } else {
            // This is a fall step with x and z zeroed: vy' = (vy - 0.08) * 0.98. The result is
            // passed to m_6478_ as the move vector.
            yuji.m_20334_(0.0, (yuji.m_20184_().f_82480_ - 0.08) * 0.98, 0.0);
            yuji.m_6478_(MoverType.SELF, yuji.m_20184_());
        }

        CompoundTag tag = yuji.getPersistentData();
        // The counter set by becomeBody is decremented once per server tick. When it reaches zero,
        // m_146870_ is called instead of storing the new value.
        int remaining = tag.m_128451_(DESPAWN_TICKS_KEY) - 1;
        if (remaining <= 0) {
            yuji.m_146870_();
        } else {
            tag.m_128405_(DESPAWN_TICKS_KEY, remaining);
        }
    }

    private static void becomeBody(YujiItadoriEntity yuji) {
        yuji.m_21557_(true);
        yuji.m_6710_(null);
        yuji.m_20256_(Vec3.f_82478_);
        yuji.m_6593_(BODY_NAME);
        yuji.m_20340_(false);
        // This key is the one onLivingTick reads and decrements. It starts at LIFETIME_TICKS for
        // every new body.
        yuji.getPersistentData().m_128405_(DESPAWN_TICKS_KEY, LIFETIME_TICKS);
    }
}
