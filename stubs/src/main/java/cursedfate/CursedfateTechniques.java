// Stand-in for the base mod's technique data: each technique's six menu abilities and what each ability does.
package cursedfate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each technique's ability list from flat groups of id, name, kind and damage and derives
 * the rest: DOMAIN costs 300 with cooldown 60, HIT 10 + 2 × damage with cooldown 2 + round(damage
 * / 3), others 20 with cooldown 5, and chant is the slot number; Hollow Purple, damage 25, costs
 * 60 with cooldown 10. BY_ID keeps the first ability per id, so ability() checks the named
 * technique's list before falling back, and the fallback for id 26 is Shrine's Dismantle.
 */
public final class CursedfateTechniques {
    /** HIT damages the nearest living target; TOGGLE stays on until pressed again; DOMAIN opens a domain. */
    public enum Kind { HIT, TOGGLE, MAX_OUTPUT, SIMPLE_DOMAIN, DOMAIN, COPY }

    public record Ability(double id, String technique, String name, Kind kind, double damage, double cost,
                          double cooldown, double chant) {}

    /** Technique name as stored in Technique -> its six menu abilities. */
    public static final Map<String, List<Ability>> TECHNIQUES = new LinkedHashMap<>();
    private static final Map<Double, Ability> BY_ID = new HashMap<>();
    /** Minimum InnateMastery for menu slots 1..6 (index 0 unused); a locked slot shows id 7. */
    public static final double[] MASTERY_THRESHOLD = {0, 0, 15, 35, 45, 75, 90};
    public static final double LOCKED_ID = 7;

    private CursedfateTechniques() {}

    private static void technique(String name, Object... slots) {
        List<Ability> list = new ArrayList<>();
        for (int i = 0; i < slots.length; i += 4) {
            Kind kind = (Kind) slots[i + 2];
            double id = ((Number) slots[i]).doubleValue();
            double damage = ((Number) slots[i + 3]).doubleValue();
            Ability ability = new Ability(id, name, (String) slots[i + 1], kind, damage,
                    kind == Kind.DOMAIN ? 300 : kind == Kind.HIT ? 10 + damage * 2 : 20,
                    kind == Kind.DOMAIN ? 60 : kind == Kind.HIT ? 2 + Math.round(damage / 3) : 5,
                    list.size() + 1);
            list.add(ability);
            BY_ID.putIfAbsent(id, ability);
        }
        TECHNIQUES.put(name, List.copyOf(list));
    }

    static {
        Kind H = Kind.HIT, T = Kind.TOGGLE, M = Kind.MAX_OUTPUT, D = Kind.DOMAIN;
        technique("LimitLess", 1, "§9Lapse Blue", H, 6, 2, "Infinity", T, 0, 3, "§cReversal Red", H, 10,
                4, "§5Hollow Purple", H, 25, 5, "§bMaximum Output", M, 0, 6, "Unlimited Void", D, 4);
        technique("Shrine", 26, "§7Dismantle", H, 7, 27, "Cleave", H, 10, 28, "Spiderweb", H, 8,
                29, "§6Divine Flame", H, 18, 30, "World Slash", H, 30, 31, "Malevolent Shrine", D, 5);
        technique("Vessel", 8, "Divergent Fist", H, 6, 9, "§4Black Flash", H, 14, 26, "§7Dismantle", H, 7,
                27, "Cleave", H, 10, 12, "Grab", H, 4, 14, "Simple Domain", Kind.SIMPLE_DOMAIN, 0);
        technique("WoggieBoggie", 32, "§7Clap", H, 4, 33, "Swap Strike", H, 8, 34, "Bass Drop", H, 10,
                35, "Stomp", H, 12, 36, "Drum Roll", H, 14, 37, "Boogie Finale", H, 20);
        technique("PrivatePureLoveTrain", 38, "§6Pachinko Ball", H, 6, 39, "Door Slam", H, 8, 40, "Train Rush", H, 12,
                41, "Jackpot", T, 0, 42, "Fever Mode", H, 16, 43, "Idle Death Gamble", D, 4);
        technique("Puppet Manipulation", 44, "Transfer", H, 5, 45, "Ultra Spin", H, 8, 46, "Ultra Shield", H, 0,
                47, "Boost On", H, 0, 48, "Ultra Cannon", H, 14, 49, "Ultimate Cannon", H, 24);
        technique("Cursed Partners", 50, "Summon Rika", T, 0, 51, "Rika", H, 10, 53, "Copy", Kind.COPY, 0,
                52, "Pure Love Beam", H, 22, 54, "Rika Arm", H, 8, 55, "Authentic Mutual Love", D, 5);
        technique("Heavenly Restriction", 56, "Dash Strike", H, 6, 57, "Immense Punch", H, 12, 58, "Split Soul Katana", H, 16,
                59, "Inverted Spear", H, 10, 60, "Playful Cloud", H, 14, 93, "Cursed Accessories", H, 8);
        technique("AuraMonster", 62, "Aura Burst", H, 8, 63, "Aura Claw", H, 10, 64, "Aura Shroud", T, 0,
                65, "Aura Cannon", H, 16, 66, "Aura Frenzy", H, 18, 67, "Aura Domain", D, 4);
        technique("Star Rage", 69, "Mass Punch", H, 8, 70, "Garuda", H, 10, 71, "Mass Boost", T, 0,
                72, "§eJupiter", H, 20, 73, "Star Crash", H, 16, 74, "Black Hole", H, 26);
        technique("Disaster Flames", 75, "§8Ember Insects", H, 6, 76, "Volcano", H, 12, 77, "Flame Burst", H, 10,
                78, "Lava Palm", H, 14, 79, "Maximum Meteor", H, 24, 80, "Coffin of the Iron Mountain", D, 5);
        technique("Soul Shrine", 81, "§bSoul Punch", H, 8, 82, "Soul Reshape", H, 10, 83, "Served Soul", H, 12,
                84, "Soul Multiplicity", H, 16, 85, "Soul Burst", H, 20, 86, "Self-Embodiment of Perfection", D, 5);
        technique("Blood Manipulation", 87, "§4Blood Meteorite", H, 8, 88, "Piercing Blood", H, 12, 89, "Supernova", H, 14,
                90, "Flowing Red Scale", T, 0, 91, "§4Maximum Output", M, 0, 92, "Crimson Binding", H, 22);
        technique("Calamitous Shrine", 95, "§8120% Dismantle", H, 9, 96, "§8120% Cleave", H, 12, 97, "Spiderweb", H, 10,
                98, "§6Divine Flame", H, 22, 99, "§8Maximum Output", M, 0, 100, "Malevolent Shrine", D, 6);
        technique("Unsealed LimitLess", 101, "§bLapse §9Blue", H, 8, 102, "§cReversal §4Red", H, 12, 103, "Infinity", T, 0,
                104, "§5Hollow Purple", H, 30, 105, "Six Eyes", T, 0, 106, "Unlimited Void", D, 6);
        technique("Idle Transfiguration", 107, "§dSelf §5Transfigure", T, 0, 108, "Soul Touch", H, 12, 109, "Polymorphic Soul", H, 14,
                110, "Body Repel", H, 10, 111, "Instant Spirit Body", H, 20, 112, "Self-Embodiment of Perfection", D, 5);
        technique("TenShadows");
        technique("ProjectionSorcery");
    }

    public static List<Ability> abilitiesOf(String technique) {
        return TECHNIQUES.getOrDefault(technique, List.of());
    }

    /** The ability with this id; a technique's own entry wins for ids several techniques share. */
    public static Ability ability(double id, String technique) {
        for (Ability a : abilitiesOf(technique)) if (a.id() == id) return a;
        return BY_ID.get(id);
    }

    public static boolean sixEyes(String technique) {
        return "LimitLess".equals(technique) || "Unsealed LimitLess".equals(technique);
    }
}
