// Stand-in for the projection addon's cooldown helpers over the base mod's hotbar slots and its own Max Output cooldown.
package com.bless.naoyaaddon.skills;

import com.bless.naoyaaddon.network.PlayerVars;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;

public class Cooldowns {
    /** Puts every hotbar slot (1..22) that holds the ability on the given cooldown. */
    public static void setCooldownForAbility(Entity entity, double abilityId, double cooldown) {
        PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        for (int slot = 1; slot <= 22; slot++)
            if (getAbilityIdInSlot(pv, slot) == abilityId) PlayerVariables.set(pv, "abilitycooldown" + slot, cooldown);
        pv.syncPlayerVariables(entity);
    }

    public static void clearMaxOutputCooldown(Entity entity) {
        entity.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
            v.MaxOutputCooldown = 0;
            v.syncPlayerVariables(entity);
        });
    }

    /** The ability bound to physical hotbar slot 1..22 (0 when none). */
    public static double getAbilityIdInSlot(PlayerVariables pv, int rawSlot) {
        return rawSlot < 1 || rawSlot > 22 ? 0 : PlayerVariables.num(pv, "AbilityNum" + rawSlot);
    }
}
