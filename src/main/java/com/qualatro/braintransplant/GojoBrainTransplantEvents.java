package com.qualatro.braintransplant;

import cursedfate.entity.ShinjukuShowdownGojoaEntity;

import net.minecraft.network.chat.Component;

/** Same as {@link SukunaBrainTransplantEvents} but for Gojo; only the body check is still used. */
public final class GojoBrainTransplantEvents {

    /**
     * This exact name text is the only thing that marks a corpse.
     */
    private static final Component BODY_NAME = Component.m_237113_("§bGojo's Corpse");

    private GojoBrainTransplantEvents() {}

    public static boolean isBody(ShinjukuShowdownGojoaEntity gojo) {
        return BODY_NAME.getString().equals(
                gojo.m_7770_() != null ? gojo.m_7770_().getString() : null);
    }
}
