/*
 * Turns the death of a recognized boss mob into a short-lived, inert copy that players can
 * possess, and keeps that copy inert until it expires. onDeath spawns the copy and hides the
 * original. The copy stores a compound marker in its persistent data holding its technique and the
 * ticks it has left. The server recognises corpses by that marker, while clients use
 * ClientCorpses, which is filled by CorpseMarkPacket on death and when a player starts tracking.
 * The other handlers cancel attacks and targeting aimed at corpses, apply simple gravity, count
 * the ticks down and discard the corpse, and migrate entities that still carry older per-boss
 * despawn timers.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.compat.CfBossesCompat;
import com.qualatro.braintransplant.compat.JustEnoughBossesCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryStyle;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.CorpseMarkPacket;

import cursedfate.entity.ShinjukuShowdownGojoaEntity;
import cursedfate.entity.ShinjukuShowdownSukunaaEntity;
import cursedfate.entity.YujiItadoriEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Transforms dying bosses into inert corpses and strips their enemy behaviour.
 *
 * <p>Supported: Cursed Fate, `naoyaaddon`, JustEnoughBosses, CfBosses.
 */
public final class BossCorpses {
    /**
     * Key of the compound tag whose presence marks an entity as a corpse on the server.
     */
    private static final String TAG = "cursedfate_brain_transplant_corpse";
    private static final String TECHNIQUE = "technique";
    private static final String TICKS = "ticks";
    private static final String PROJECTION_STYLE = "projection_style";
    private static final String JARONA_STYLE = "projection_style_jarona";
    /**
     * At the normal 20 ticks per second this gives a fresh corpse about 15 seconds.
     */
    private static final int LIFETIME_TICKS = 300;

    /**
     * Read only by onJoin, which builds legacy keys of the form
     * "cursedfate_brain_transplant_<name>_despawn_ticks" from these.
     */
    private static final String[] OLD_CORPSE_NAMES = {
        "gojo", "sukuna", "yuji", "naoya", "naobito", "todo", "toji", "maki"
    };

    private BossCorpses() {}

    /**
     * Players are rejected first. Built-in boss types are checked next, then naoyaaddon,
     * justenoughbosses and cfbosses in that order, and the first match wins. The last argument of
     * each OptionalCompat call is the value used in place of a compat result. A null return means
     * the entity never gets a corpse.
     */
    public static String bossTechniqueOf(Entity target) {
        if (target instanceof Player) return null;
        if (target instanceof ShinjukuShowdownGojoaEntity) return "LimitLess";
        if (target instanceof ShinjukuShowdownSukunaaEntity) return "Shrine";
        if (target instanceof YujiItadoriEntity) return "Vessel";
        if (OptionalCompat.call(OptionalCompat.NAOYA_ADDON, () -> ProjectionSorceryCompat.isProjectionSorceryEntity(target), false)) {
            return ProjectionSorceryCompat.TECHNIQUE_NAME;
        }
        String jebName = OptionalCompat.call(OptionalCompat.JUST_ENOUGH_BOSSES, () -> JustEnoughBossesCompat.techniqueOf(target), null);
        if (jebName != null) return jebName;
        return OptionalCompat.call(OptionalCompat.CF_BOSSES, () -> CfBossesCompat.techniqueOf(target), null);
    }

    public static boolean isCorpse(Entity entity) {
        // On the client the answer comes from ids sent by CorpseMarkPacket, not from persistent
        // data.
        if (entity.m_9236_().m_5776_()) {
            return ClientCorpses.contains(entity.m_19879_());
        }
        // 10 = compound tag type
        return entity.getPersistentData().m_128425_(TAG, 10);
    }

    public static String techniqueOf(Entity corpse) {
        // Only meaningful where isCorpse is true on the server.
        return corpse.getPersistentData().m_128469_(TAG).m_128461_(TECHNIQUE);
    }

    public static ProjectionSorceryStyle projectionStyleOf(Entity corpse) {
        return ProjectionSorceryStyle.read(
            corpse.getPersistentData().m_128469_(TAG),
            PROJECTION_STYLE,
            JARONA_STYLE);
    }

    /** Nearest corpse within 4 blocks of the player's bounding box. */
    public static Entity findNearest(ServerLevel level, ServerPlayer player) {
        // Grows the player's box by 4 on every side, then keeps only corpses that
        // BrainTransplantAbility accepts as possession targets.
        List<LivingEntity> candidates = level.m_142425_(
            EntityTypeTest.m_156916_(LivingEntity.class),
            player.m_20191_().m_82400_(BrainTransplantAbility.MAX_POSSESSION_RANGE),
            entity -> isCorpse(entity) && BrainTransplantAbility.isPossessionCandidate(player, entity));
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            // Squared distance is enough for comparing candidates. On a tie the earlier candidate
            // is kept.
            double distSq = candidate.m_20280_(player);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = candidate;
            }
        }
        // Null when no candidate passed the filter.
        return nearest;
    }

    /** Cancels every attack targeted at a corpse. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Cancelling the attack means a corpse takes no damage through this event.
        if (isCorpse(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Spawns an inert corpse copy of a dying boss in its place and hides the original.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Runs at lowest priority, after other handlers. Client-side deaths and non-Mob entities
        // such as players are ignored, and a dying corpse never spawns another corpse.
        if (!(event.getEntity() instanceof Mob dying) ||
            !(dying.m_9236_() instanceof ServerLevel level) ||
            isCorpse(dying)) return;

        String technique = bossTechniqueOf(dying);
        if (technique == null) return;

        // A fresh entity of the same type, so copyAppearance's same-type checks can match.
        // Creation may fail and return null.
        Mob body = (Mob) dying.m_6095_().m_20615_(level);
        if (body == null) return;
        // Copies position, rotation, body yaw and head yaw so the corpse keeps the boss's pose.
        body.m_7678_(dying.m_20185_(), dying.m_20186_(), dying.m_20189_(), dying.m_146908_(), dying.m_146909_());
        body.f_20883_ = dying.f_20883_;
        body.f_20885_ = dying.f_20885_;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Each stack is copied, so the corpse does not share stack instances with the dying
            // mob. A drop chance of 0 keeps the corpse from dropping its gear.
            body.m_8061_(slot, dying.m_6844_(slot).m_41777_());
            body.m_21409_(slot, 0.0F);
        }
        copyAppearance(dying, body);
        becomeCorpse(body, technique, LIFETIME_TICKS);
        // Sent to players tracking the dying mob before the body is added to the level, so their
        // ClientCorpses set already holds the new id.
        BrainTransplantNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY.with(() -> dying), new CorpseMarkPacket(body.m_19879_()));
        level.m_7967_(body);
        OptionalCompat.run(OptionalCompat.CF_BOSSES, () -> CfBossesCompat.afterCorpseSpawn(body));
        // The original is only made invisible; its own death continues as normal.
        dying.m_6842_(true);
    }

    /**
     * Disables AI, clears the target, makes the body invulnerable and stops all motion. The marker
     * tag is written last, after all its fields are filled.
     */
    private static void becomeCorpse(Mob body, String technique, int ticks) {
        body.m_21557_(true);
        body.m_6710_(null);
        body.m_20331_(true);
        body.m_20256_(Vec3.f_82478_);
        CompoundTag data = new CompoundTag();
        data.m_128359_(TECHNIQUE, technique);
        data.m_128405_(TICKS, ticks);
        // A projection style is stored only when naoyaaddon supplies one.
        ProjectionSorceryStyle style = OptionalCompat.call(
            OptionalCompat.NAOYA_ADDON,
            () -> ProjectionSorceryCompat.projectionStyleOf(body),
            null);
        if (style != null) {
            style.write(data, PROJECTION_STYLE, JARONA_STYLE);
        }
        body.getPersistentData().m_128365_(TAG, data);
    }

    /** Prevents any living entity from targeting a corpse. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewTarget();
        // A null new target only clears targeting, so it is allowed through.
        if (newTarget != null && isCorpse(newTarget)) event.setCanceled(true);
    }

    /**
     * Converts entities saved with an older Brain Transplant marker into corpses and
     * removes deprecated despawn timers.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Server only. Entities that already carry the current marker are skipped.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Mob mob) || isCorpse(mob)) return;

        CompoundTag data = mob.getPersistentData();
        String oldTimerKey = null;
        // The first legacy timer found supplies the tick count. All legacy keys are then removed
        // so none are left behind.
        for (String name : OLD_CORPSE_NAMES) {
            String key = "cursedfate_brain_transplant_" + name + "_despawn_ticks";
            // 3 = int tag type
            if (data.m_128425_(key, 3)) {
                oldTimerKey = key;
                break;
            }
        }
        if (oldTimerKey == null) return;

        int ticks = data.m_128451_(oldTimerKey);
        for (String name : OLD_CORPSE_NAMES) {
            data.m_128473_("cursedfate_brain_transplant_" + name + "_despawn_ticks");
        }
        String technique = bossTechniqueOf(mob);
        // A mob that is not a supported boss loses its legacy timers but does not become a corpse.
        if (technique == null) return;
        // Old corpses carried a "'s Corpse" custom name that is no longer used.
        if (mob.m_8077_() && mob.m_7770_().getString().endsWith("'s Corpse")) {
            mob.m_6593_(null);
            mob.m_20340_(false);
        }
        // A floor of 1 keeps a stored 0 or a negative value from writing an expired timer. A
        // stored 0 becomes 1, and the next tick discards the corpse.
        becomeCorpse(mob, technique, Math.max(1, ticks));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!isCorpse(entity)) return;

        // Corpses never accumulate fall distance.
        entity.f_19789_ = 0.0F;

        // Fall-distance reset happens on both sides; motion and the countdown run on the server
        // only.
        if (entity.m_9236_().m_5776_()) return;

        if (entity.m_20096_()) {
            entity.m_20256_(Vec3.f_82478_);
        } else {
            // Horizontal motion is dropped, while vertical speed gains 0.08 of gravity and 2% drag
            // each tick. Starting from 0 this gives -0.0784, then (-0.0784 - 0.08) * 0.98 =
            // -0.155232.
            entity.m_20334_(0.0, (entity.m_20184_().f_82480_ - 0.08) * 0.98, 0.0);
            entity.m_6478_(MoverType.SELF, entity.m_20184_());
        }

        CompoundTag data = entity.getPersistentData().m_128469_(TAG);
        // From 300 a fresh corpse counts 299, 298 and so on. The tick that reaches 0 discards the
        // entity.
        int ticks = data.m_128451_(TICKS) - 1;
        if (ticks <= 0) {
            entity.m_146870_();
        } else {
            data.m_128405_(TICKS, ticks);
        }
    }

    /** Sends already-loaded corpse markers to players who begin tracking them. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Covers players who come into range after the death packet was sent, and corpses loaded
        // from saved chunks.
        if (event.getEntity() instanceof ServerPlayer player && isCorpse(event.getTarget())) {
            BrainTransplantNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player), new CorpseMarkPacket(event.getTarget().m_19879_()));
        }
    }

    /**
     * Textures are copied only when both mobs share one of the built-in types. Otherwise
     * naoyaaddon is tried first, and justenoughbosses is tried only if naoyaaddon reports it did
     * not handle the copy.
     */
    private static void copyAppearance(Mob from, Mob to) {
        if (from instanceof ShinjukuShowdownGojoaEntity source && to instanceof ShinjukuShowdownGojoaEntity target) {
            target.setTexture(source.getTexture());
        } else if (from instanceof ShinjukuShowdownSukunaaEntity source && to instanceof ShinjukuShowdownSukunaaEntity target) {
            target.setTexture(source.getTexture());
        } else if (from instanceof YujiItadoriEntity source && to instanceof YujiItadoriEntity target) {
            target.setTexture(source.getTexture());
        } else if (!OptionalCompat.call(OptionalCompat.NAOYA_ADDON, () -> ProjectionSorceryCompat.copyAppearance(from, to), false)) {
            OptionalCompat.run(OptionalCompat.JUST_ENOUGH_BOSSES, () -> JustEnoughBossesCompat.copyAppearance(from, to));
        }
    }
}
