/*
 * Lets this addon move a player out of the Ten Shadows host's innate domain without linking
 * against the host. The InnateDomain methods inside and leave are resolved by name on first use
 * and cached in volatile fields. The whole call runs through OptionalCompat.run keyed by MOD_ID.
 */
package com.qualatro.braintransplant.compat;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Bridge to the Ten Shadows host addon. Its innate domain is reached through cached
 * reflection, only when the host mod is present.
 */
public final class TenShadowsHostCompat {
    public static final String MOD_ID = "huragans_cursed_fate_addon";

    private static final String INNATE_DOMAIN_CLASS = "com.tenshadows.addon.tenshadows.InnateDomain";
    private static final String LOST_TECHNIQUE_MESSAGE = "\u00a77Your soul no longer holds this technique.";

    private static volatile Method inside;
    private static volatile Method leave;

    private TenShadowsHostCompat() {
    }

    /** Makes the player leave the innate domain if inside it; does nothing otherwise. */
    public static void leaveInnateDomain(ServerPlayer player) {
        OptionalCompat.run(MOD_ID, () -> {
            try {
                // Both handles are resolved together whenever either one is still unset.
                if (inside == null || leave == null) {
                    Class<?> innateDomain = Class.forName(INNATE_DOMAIN_CLASS);
                    inside = innateDomain.getMethod("inside", Player.class);
                    leave = innateDomain.getMethod("leave", ServerPlayer.class, String.class);
                }
                // The result of inside is cast to Boolean; leave is called only when it is true
                // and gives the player LOST_TECHNIQUE_MESSAGE.
                if ((Boolean) inside.invoke(null, player)) {
                    leave.invoke(null, player, LOST_TECHNIQUE_MESSAGE);
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures are wrapped unchecked, so they leave the lambda rather than
                // being swallowed here.
                throw new IllegalStateException(e);
            }
        });
    }
}
