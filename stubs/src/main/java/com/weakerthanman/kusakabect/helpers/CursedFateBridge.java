// Stand-in for the sword addon's bridge to the base mod: reads a base player variable by name, without linking to it.
package com.weakerthanman.kusakabect.helpers;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

public class CursedFateBridge {
    /** The named String variable of the entity's base player variables, or "" when it has none. */
    public static String readString(Entity entity, String field) {
        Object vars = entity == null ? null : entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return "";
        try {
            return vars.getClass().getField(field).get(vars) instanceof String s ? s : "";
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
