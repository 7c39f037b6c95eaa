/*
 * Maps a technique name to an Icon holding a texture and three integers, checking a fixed table
 * first and then an addon-provided texture. Table entries point into the cursedfate namespace
 * through icon(), except BrainTransplant, which uses this addon's own namespace. Addon lookups are
 * cached per technique and addon id, including misses, until clearCache is called.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Resolves the icon for a technique name, from a fixed table or from the addon's own resources. */
public final class TechniqueIconCatalog {

    public record Icon(ResourceLocation texture, int x, int y, int size) {}

    /**
     * Map.ofEntries builds an immutable map and throws on a duplicate key at class initialisation,
     * so each technique name can appear only once.
     */
    private static final Map<String, Icon> ICONS = Map.ofEntries(
            Map.entry(BrainTransplantAddon.TECHNIQUE_NAME, new Icon(
                    new ResourceLocation(BrainTransplantAddon.MOD_ID,
                            "textures/screens/braintransplantmain.png"), -154, -93, 67)),
            Map.entry("LimitLess", icon("sixeyes_icon.png", -154, -92, 67)),
            Map.entry("Shrine", icon("shrineicon.png", -154, -93, 67)),
            Map.entry("Disaster Flames", icon("disasterflames.png", -151, -90, 61)),
            Map.entry("Heavenly Restriction", icon("hricon.png", -151, -91, 62)),
            Map.entry("Star Rage", icon("starrageicon.png", -154, -93, 67)),
            Map.entry("Vessel", icon("vesselcionr.png", -151, -90, 61)),
            Map.entry("WoggieBoggie", icon("boggiewoggie.png", -151, -90, 61)),
            Map.entry("Soul Shrine", icon("soulshrineicon.png", -154, -93, 67)),
            Map.entry("Blood Manipulation", icon("bloodmanipulationicon.png", -154, -93, 67)),
            Map.entry("Calamitous Shrine", icon("calamitousshrine.png", -154, -93, 67)),
            Map.entry("Unsealed LimitLess", icon("sixfoldinfinity.png", -151, -90, 61)),
            Map.entry("Puppet Manipulation", icon("puppetmanipulationicon.png", -154, -92, 67)),
            Map.entry("Cursed Partners", icon("cursedpartnersicon.png", -155, -93, 67)),
            Map.entry("PrivatePureLoveTrain", icon("idledeathgambleicon.png", -151, -91, 62)));

    /**
     * The addon placement values equal the common -154, -93, 67 entry used in the table.
     */
    private static final int ADDON_ICON_X = -154;

    private static final int ADDON_ICON_Y = -93;

    private static final int ADDON_ICON_SIZE = 67;

    private static final Map<String, Icon> DYNAMIC_ICON_CACHE = new HashMap<>();

    private TechniqueIconCatalog() {}

    /**
     * After clearing, the next get for an addon technique rechecks its resource, including keys
     * that were cached as missing.
     */
    public static void clearCache() {
        DYNAMIC_ICON_CACHE.clear();
    }

    /**
     * Table hits win over addon icons, so an addon cannot replace a listed technique's icon; a
     * null result means neither source has one.
     */
    public static Icon get(String technique) {
        Icon hardcoded = ICONS.get(technique);
        if (hardcoded != null) return hardcoded;
        return dynamicAddonIcon(technique);
    }

    private static Icon dynamicAddonIcon(String technique) {
        TechniqueEntry entry = ClientTechniqueRegistry.get(technique);
        String addonModId = entry == null ? null : entry.addonModId();
        // A technique missing from ClientTechniqueRegistry, or one without an addon id, returns
        // null without touching the cache.
        if (addonModId == null) return null;
        // The key combines name and addon id, such as "Foo|bar", so a result cached for one addon
        // id is not reused for another.
        String cacheKey = technique + "|" + addonModId;
        // Misses are cached as null so the resource lookup runs only once per key.
        if (DYNAMIC_ICON_CACHE.containsKey(cacheKey)) {
            return DYNAMIC_ICON_CACHE.get(cacheKey);
        }
        // Every addon's icon is looked for at the same fixed path in its own namespace, and the
        // Icon is built only when that lookup finds the file.
        ResourceLocation candidate = new ResourceLocation(addonModId,
                "textures/screens/customtechniqueicon.png");
        Icon icon = Minecraft.m_91087_().m_91098_().m_213713_(candidate).isPresent()
                ? new Icon(candidate, ADDON_ICON_X, ADDON_ICON_Y, ADDON_ICON_SIZE)
                : null;
        DYNAMIC_ICON_CACHE.put(cacheKey, icon);
        return icon;
    }

    private static Icon icon(String fileName, int x, int y, int size) {
        return new Icon(new ResourceLocation("cursedfate",
                "textures/screens/" + fileName), x, y, size);
    }
}
