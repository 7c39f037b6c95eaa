/*
 * Models the projection guise as one enum that converts to and from the two booleans the naoya
 * addon stores, and to and from caller-named NBT keys. of gives the live mapping from flags. read
 * and write round-trip a tag and keep the extra LEGACY_NOT_NAOBITO case for tags that hold only a
 * Naobito flag.
 */
package com.qualatro.braintransplant.compat;

import net.minecraft.nbt.CompoundTag;

/**
 * The ProjectionSorcery style (guise). Naoya is the default; a Naobito flag wins over a
 * Jarona flag.
 */
public enum ProjectionSorceryStyle {
    NAOYA,
    NAOBITO,
    JARONA,
    /**
     * A stored Naobito flag that is false with no Jarona flag stored; applying it keeps the
     * existing Jarona flag.
     */
    LEGACY_NOT_NAOBITO;

    /** Resolves the style from the two flags, Naobito first. */
    public static ProjectionSorceryStyle of(boolean naobito, boolean jarona) {
        // Naobito wins even when Jarona is also set: of(true, true) gives NAOBITO.
        if (naobito) return NAOBITO;
        return jarona ? JARONA : NAOYA;
    }

    /** Whether this is the Jarona style. */
    public boolean jaronaStyle() {
        return this == JARONA;
    }

    /** Whether applying this style keeps the current Jarona flag. */
    public boolean keepsJarona() {
        return this == LEGACY_NOT_NAOBITO;
    }

    /** Whether this is the Naobito style. */
    public boolean naobitoStyle() {
        return this == NAOBITO;
    }

    /**
     * Reads the style from the given tag. Null when no Naobito flag is stored; a missing Jarona
     * flag reads as NAOBITO or LEGACY_NOT_NAOBITO.
     */
    public static ProjectionSorceryStyle read(CompoundTag data, String naobitoKey, String jaronaKey) {
        // 1 is the byte tag type that booleans are stored as
        if (!data.m_128425_(naobitoKey, 1)) return null;
        if (!data.m_128425_(jaronaKey, 1)) {
            // Naobito false with no Jarona key becomes LEGACY_NOT_NAOBITO. When applied, that
            // style keeps the player's Jarona flag instead of forcing it off.
            return data.m_128471_(naobitoKey) ? NAOBITO : LEGACY_NOT_NAOBITO;
        }
        return of(data.m_128471_(naobitoKey), data.m_128471_(jaronaKey));
    }

    /**
     * Writes this style into the given tag: the Naobito flag always, the Jarona flag for every
     * style except LEGACY_NOT_NAOBITO, which removes it.
     */
    public void write(CompoundTag data, String naobitoKey, String jaronaKey) {
        data.m_128379_(naobitoKey, this == NAOBITO);
        if (this == LEGACY_NOT_NAOBITO) {
            // Removing the key lets a later read return LEGACY_NOT_NAOBITO again, so this style
            // survives a write-then-read round trip.
            data.m_128473_(jaronaKey);
        } else {
            data.m_128379_(jaronaKey, this == JARONA);
        }
    }
}
