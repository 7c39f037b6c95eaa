/*
 * Gets and sets a death-look CompoundTag on the Corpse mod's Death; CorpseForgeCompat casts Death
 * to this interface.
 */
package com.qualatro.braintransplant.compat;

import net.minecraft.nbt.CompoundTag;

/** Duck interface for death-look storage on the Corpse mod's {@code Death}. */
public interface DeathLookHolder {
    CompoundTag cursedfatebraintransplant$getDeathLook();

    void cursedfatebraintransplant$setDeathLook(CompoundTag look);
}
