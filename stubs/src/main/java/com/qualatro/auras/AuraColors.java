// Stand-in for the aura addon's colour names: turns a stored cursed-energy colour into a plain lower-case id ("" for none).
package com.qualatro.auras;

import java.util.Locale;

public class AuraColors {
    public static String normalize(String colour) {
        if (colour == null) return "";
        String c = colour.trim().toLowerCase(Locale.ROOT);
        if (c.startsWith("#")) c = c.substring(1);
        return c.replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", "");
    }
}
