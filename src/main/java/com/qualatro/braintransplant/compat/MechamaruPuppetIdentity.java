/*
 * Resolves puppet UUID strings for a player from the Mechamaru puppet tracker and puppet data
 * capability. Blank, null or quoted-empty values become an empty string, and a previous id is kept
 * unless the data no longer holds it and a selected puppet can replace it.
 */
package com.qualatro.braintransplant.compat;

import com.weakerthanman.mechamarurevivalcompat.puppet.MechamaruPuppetData;
import com.weakerthanman.mechamarurevivalcompat.puppet.MechamaruPuppetDataProvider;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetTracker;

import net.minecraft.server.level.ServerPlayer;

public final class MechamaruPuppetIdentity {

    private MechamaruPuppetIdentity() {}

    /** The UUID of the puppet the player currently controls, or empty if none. */
    public static String resolveControlledPuppetId(final ServerPlayer player) {
        return clean(PuppetTracker.controlledPuppetUuid(player));
    }

    /**
     * If the player's puppet data no longer contains the previous puppet, use
     * the currently selected puppet instead; otherwise keep the previous id.
     */
    public static String resolveLeftPuppetId(final ServerPlayer player, final String previousId) {
        MechamaruPuppetData data = player.getCapability(MechamaruPuppetDataProvider.CAPABILITY)
                .resolve().orElse(null);
        // Without the capability, or while previousId is still present, previousId is returned
        // unchanged.
        if (data == null || data.contains(previousId)) return previousId;
        String replacement = clean(data.selectedPuppetUuid());
        // A blank selection never replaces previousId.
        return replacement.isEmpty() ? previousId : replacement;
    }

    private static String clean(final String uuid) {
        // Maps null, whitespace-only input and a value made only of two double-quote characters to
        // the empty string.
        return uuid == null || uuid.isBlank() || "\"\"".equals(uuid) ? "" : uuid;
    }
}
