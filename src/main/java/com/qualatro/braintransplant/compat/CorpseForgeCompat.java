/*
 * Links the Corpse mod to brain-transplant state through the corpse's persistent NBT under the
 * keys below. At player death, tagCorpses finds the corpses made by that death and records the
 * death look on them. Then, if the player has a real technique, it writes that technique, the
 * owner name and any projection-sorcery style. Later, possession code reads the tags back through
 * the static getters and findNearestTechniqueCorpse, and lootInto moves a corpse's items to a
 * player. Death looks reach clients in two ways: a broadcast when the death happens, and a
 * per-player send when a client starts tracking a corpse. Both handlers need register() to have
 * been called.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.braintransplant.BrainTransplantAbility;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.HardcorePossessionDisguise;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.CorpseLookPacket;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.corelib.death.PlayerDeathEvent;
import de.maxhenkel.corpse.entities.CorpseEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Optional Corpse mod hook.
 *
 * <p>When a player dies, every {@link CorpseEntity} that death produced is tagged with the player's
 * real technique, name and, when present, projection-sorcery style (via
 * {@link ProjectionSorceryCompat}). The player's death look is recorded on the death and the corpses
 * and sent to tracking clients.</p>
 */
public final class CorpseForgeCompat {
    private static final String TECHNIQUE_KEY = "cursedfate_brain_transplant_corpse_technique";
    private static final String OWNER_NAME_KEY = "cursedfate_brain_transplant_corpse_owner_name";
    private static final String PROJECTION_STYLE_KEY = "cursedfate_brain_transplant_corpse_projection_style";
    private static final String JARONA_STYLE_KEY = "cursedfate_brain_transplant_corpse_projection_style_jarona";
    private static final String DEATH_LOOK_KEY = "cursedfate_brain_transplant_corpse_death_look";
    /** How far to search for the corpses this one death produced. */
    private static final double TAG_SEARCH_RADIUS = 16.0;

    private CorpseForgeCompat() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(CorpseForgeCompat.class);
    }

    /**
     * LOWEST priority makes this handler run after every handler on the bus with a higher
     * priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(PlayerDeathEvent event) {
        OptionalCompat.run(OptionalCompat.CORPSE,
                () -> tagCorpses(event.getPlayer(), event.getDeath()));
    }

    private static void tagCorpses(ServerPlayer player, Death death) {
        // Without a death id there is no way to match corpses to this death.
        if (death == null || death.getId() == null) {
            return;
        }

        UUID deathId = death.getId();
        // Takes the player's bounding box grown by 16 in each direction, and keeps only corpses
        // whose death id equals this one, so corpses from other deaths nearby are skipped.
        List<CorpseEntity> nearby = player.m_284548_().m_6443_(CorpseEntity.class,
                player.m_20191_().m_82400_(TAG_SEARCH_RADIUS),
                corpse -> corpse.getDeath() != null && deathId.equals(corpse.getDeath().getId()));
        // Runs before the technique check, so the death look is stored and sent even when no
        // technique gets tagged.
        recordDeathLook(player, death, nearby);

        // Nothing to tag without a real technique, or when the technique is BrainTransplant itself.
        String technique = BrainTransplantDisguise.realTechnique(player);
        if (BrainTransplantAddon.isNoTechnique(technique) || BrainTransplantAddon.TECHNIQUE_NAME.equals(technique)) {
            return;
        }

        // Returns null when the projection-sorcery lookup gives nothing, and the style write is
        // then skipped for every corpse.
        ProjectionSorceryStyle style = OptionalCompat.call(OptionalCompat.NAOYA_ADDON,
                () -> ProjectionSorceryCompat.readStyle(player), null);

        for (CorpseEntity corpse : nearby) {
            // Each matching corpse gets the same technique and owner name, so a death that left
            // several corpses tags all of them.
            corpse.getPersistentData().m_128359_(TECHNIQUE_KEY, technique);
            corpse.getPersistentData().m_128359_(OWNER_NAME_KEY, player.m_36316_().getName());
            if (style != null) {
                style.write(corpse.getPersistentData(), PROJECTION_STYLE_KEY, JARONA_STYLE_KEY);
            }
        }
    }

    /**
     * Stores the player's captured death look on the death and on each corpse, and sends it to every
     * client already tracking those corpses.
     */
    private static void recordDeathLook(ServerPlayer player, Death death, List<CorpseEntity> corpses) {
        CompoundTag look = HardcorePossessionDisguise.takeDeathLook(player);
        if (look == null) {
            return;
        }
        ((DeathLookHolder) death).cursedfatebraintransplant$setDeathLook(look.m_6426_());
        for (CorpseEntity corpse : corpses) {
            corpse.getPersistentData().m_128365_(DEATH_LOOK_KEY, look.m_6426_());
            // Reaches clients already tracking the corpse; clients that start tracking later are
            // handled by onStartTracking.
            BrainTransplantNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> corpse), lookPacket(corpse));
        }
    }

    /** Sends the stored death look to a player who starts tracking a corpse. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Sends only for corpses that already hold a death look, so untagged corpses produce no
        // packet.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof CorpseEntity corpse
                && corpse.getPersistentData().m_128441_(DEATH_LOOK_KEY)) {
            BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), lookPacket(corpse));
        }
    }

    private static CorpseLookPacket lookPacket(CorpseEntity corpse) {
        // Reads the uuid, name and layers entries of the stored look and pairs them with the
        // corpse's m_19879_ value.
        CompoundTag look = corpse.getPersistentData().m_128469_(DEATH_LOOK_KEY);
        return new CorpseLookPacket(corpse.m_19879_(), look.m_128342_("uuid"),
                look.m_128461_("name"), look.m_128451_("layers"));
    }

    /**
     * Moves every item stored in the corpse's death into the player's inventory, dropping whatever
     * doesn't fit at the corpse.
     */
    public static void lootInto(ServerPlayer player, Entity corpse) {
        if (!(corpse instanceof CorpseEntity corpseEntity)) {
            return;
        }
        Death death = corpseEntity.getDeath();
        if (death == null) {
            return;
        }
        for (ItemStack stored : death.getAllItems()) {
            // Works on a copy, and passes 0 to m_41764_ on the stored stack before inserting, so
            // the death's own list is not used as the stack that gets inserted.
            ItemStack stack = stored.m_41777_();
            stored.m_41764_(0);
            player.m_150109_().m_36054_(stack);
            // m_36054_ empties `stack` as far as it can fit; if any is left the inventory is full
            if (!stack.m_41619_()) {
                // The leftover is spawned at the corpse's position, not at the player's.
                ItemEntity drop = new ItemEntity(corpse.m_9236_(), corpse.m_20185_(), corpse.m_20186_(),
                        corpse.m_20189_(), stack);
                drop.m_32060_();
                corpse.m_9236_().m_7967_(drop);
            }
        }
    }

    /** The nearest non-skeleton corpse carrying technique data that this player could possess. */
    public static Entity findNearestTechniqueCorpse(ServerLevel level, ServerPlayer player) {
        // Only searches within 4 blocks of the player's bounding box, much closer than the
        // 16-block tagging radius.
        List<CorpseEntity> candidates = level.m_6443_(CorpseEntity.class,
                player.m_20191_().m_82400_(4.0),
                // skeletons are excluded
                corpse -> !corpse.isSkeleton()
                        && !corpse.getPersistentData().m_128461_(TECHNIQUE_KEY).isEmpty()
                        && BrainTransplantAbility.isPossessionCandidate(player, corpse));
        CorpseEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (CorpseEntity candidate : candidates) {
            double distSq = candidate.m_20280_(player);
            // Strict less-than means that on equal distances the first candidate in the list is
            // kept; with no candidates the method returns null.
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = candidate;
            }
        }
        return nearest;
    }

    public static String getStoredTechnique(Entity corpse) {
        // Gives the tagged technique; the search filter above treats an empty value from this key
        // as no technique.
        return corpse.getPersistentData().m_128461_(TECHNIQUE_KEY);
    }

    /** The projection-sorcery style stored on the corpse, if any. */
    public static ProjectionSorceryStyle getStoredProjectionStyle(Entity corpse) {
        return ProjectionSorceryStyle.read(corpse.getPersistentData(), PROJECTION_STYLE_KEY, JARONA_STYLE_KEY);
    }

    /** The UUID of the player this corpse belongs to, or {@code null} for anything but a {@link CorpseEntity}. */
    public static UUID getOwnerUuid(Entity corpse) {
        // Also gives null for a CorpseEntity whose corpse UUID is empty.
        return corpse instanceof CorpseEntity real ? real.getCorpseUUID().orElse(null) : null;
    }

    public static String getOwnerName(Entity corpse) {
        return corpse.getPersistentData().m_128461_(OWNER_NAME_KEY);
    }

    /**
     * The corpse's model customization bits, or {@code -1} for anything that isn't a
     * {@link CorpseEntity}.
     */
    public static int getModelCustomization(Entity corpse) {
        // Masks to the low 8 bits, so the result is always between 0 and 255 for corpses and can't
        // be mistaken for the -1 sentinel; for example, 300 gives 44.
        return corpse instanceof CorpseEntity real ? real.getCorpseModel() & 0xFF : -1;
    }
}
