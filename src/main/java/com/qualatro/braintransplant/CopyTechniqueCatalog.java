/*
 * Resolves what a Brain Transplant copy takes: techniqueOf names the technique carried by a hit
 * target, and firstAbilityOf turns that name into an ability id and description. Built-in
 * techniques come from a fixed table; other names fall back to AddonTechniqueRegistry, where the
 * id is the addon's virtualIdBase plus a per-technique slot index. Blocked techniques return null
 * before either lookup, and callers treat null as nothing to copy.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Maps technique names to the ability a copy takes from them. Copies are
 * always the target's FIRST ability.
 */
public final class CopyTechniqueCatalog {

    private CopyTechniqueCatalog() {}

    public record Entry(double abilityId, String description) {}

    /**
     * Ids and descriptions for built-in techniques; descriptions keep their § colour codes for
     * display, and Vessel shares Shrine's entry.
     */
    private static final Map<String, Entry> FIRST_ABILITY = Map.ofEntries(
            Map.entry("LimitLess", new Entry(1, "§9Lapse Blue")),
            Map.entry("Shrine", new Entry(26, "§7Dismantle")),
            Map.entry("WoggieBoggie", new Entry(32, "§7Clap")),
            Map.entry("PrivatePureLoveTrain", new Entry(38, "§6Pachinko Ball")),
            Map.entry("Puppet Manipulation", new Entry(44, "Transfer")),
            Map.entry("Vessel", new Entry(26, "§7Dismantle")),
            Map.entry("Cursed Partners", new Entry(51, "Rika")),
            Map.entry("Heavenly Restriction", new Entry(57, "Immense Punch")),
            Map.entry("Star Rage", new Entry(72, "§eJupiter")),
            Map.entry("Disaster Flames", new Entry(75, "§8Ember Insects")),
            Map.entry("Soul Shrine", new Entry(81, "§bSoul Punch")),
            Map.entry("Blood Manipulation", new Entry(87, "§4Blood Meteorite")),
            Map.entry("Calamitous Shrine", new Entry(95, "§8120% Dismantle")),
            Map.entry("Unsealed LimitLess", new Entry(101, "§bLapse §9Blue")),
            Map.entry("Idle Transfiguration", new Entry(107, "§dSelf §5Transfigure")));

    /** Techniques that can never be copied. */
    private static final Set<String> COPY_BLOCKED_TECHNIQUES = Set.of("Heavenly Restriction", "AuraMonster");

    public static boolean isCopyBlocked(String technique) {
        return COPY_BLOCKED_TECHNIQUES.contains(technique);
    }

    /**
     * Technique file Description lines shown while a copied ability is bound to
     * the copy slot.
     */
    public static final String[] COPY_OVERRIDE_DESCRIPTION_LINES = {
            "Copy Variant§r: Use your copied ability.",
            "Shift + click to remove copied",
            "ability.",
            "",
            "To copy an ability, you have to",
            "hit a target that has a Cursed",
            "Technique."
    };

    /** The copied ability for a technique, or null when it is blocked or unknown. */
    public static Entry firstAbilityOf(String technique) {
        // Runs before the table lookup, so Heavenly Restriction returns null even though it has a
        // table entry.
        if (isCopyBlocked(technique)) {
            return null;
        }
        Entry base = FIRST_ABILITY.get(technique);
        if (base != null) {
            return base;
        }
        // Fall back to a registered addon technique's slot.
        {
            TechniqueEntry discovered = AddonTechniqueRegistry.find(technique);
            // Example: an addon registered as TenShadows with virtualIdBase 9100 yields id 9103
            // and slot 3's description. An index past the slots array, or an empty slot, falls
            // through to null.
            int slotIndex = COPY_SLOT_INDEX.getOrDefault(technique, 0);
            if (discovered != null && slotIndex < discovered.slots().length
                    && discovered.slots()[slotIndex] != null) {
                return new Entry(discovered.virtualIdBase() + slotIndex,
                        discovered.slots()[slotIndex].description());
            }
        }
        return null;
    }

    /**
     * Slot index (0-based) an addon technique's copy takes; techniques not
     * listed use slot index 0.
     */
    private static final Map<String, Integer> COPY_SLOT_INDEX = Map.of(
            "TenShadows", 3);

    /**
     * The technique a hit target carries: a boss corpse's technique, or a
     * player's real technique unless it is empty or Brain Transplant; else null.
     */
    public static String techniqueOf(Entity target) {
        // A boss corpse technique takes priority over the player check.
        String bossTechnique = BossCorpses.bossTechniqueOf(target);
        if (bossTechnique != null) {
            return bossTechnique;
        }
        if (target instanceof Player player) {
            String technique = BrainTransplantDisguise.realTechnique(player);
            // An empty technique or Brain Transplant yields null, so hitting another Brain
            // Transplant user copies nothing.
            if (!technique.isEmpty() && !BrainTransplantAddon.TECHNIQUE_NAME.equals(technique)) {
                return technique;
            }
        }
        return null;
    }
}
