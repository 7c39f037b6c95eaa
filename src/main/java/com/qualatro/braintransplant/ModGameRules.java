/*
 * Defines three boolean game rules, each false by default. Only the debug rule has a change
 * callback, which sends the new value to every client over BrainTransplantNetwork. The other two
 * carry no callback, so their values are read on the server only when code queries them.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.DebugOverlayGameRulePacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.network.PacketDistributor;

public final class ModGameRules {

    /** Debug overlay toggle; changes are broadcast to all clients. */
    public static final GameRules.Key<GameRules.BooleanValue> DEBUG_BRAIN_TRANSPLANT = GameRules.m_46189_(
            "debugBrainTransplant",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46252_(false, ModGameRules::broadcast));

    /**
     * Unlike the debug rule, this one is built without a callback, so changing it sends nothing to
     * clients.
     */
    public static final GameRules.Key<GameRules.BooleanValue> HARDCORE_POSSESSION = GameRules.m_46189_(
            "doHardcorePossession",
            GameRules.Category.PLAYER,
            GameRules.BooleanValue.m_46250_(false));

    /**
     * Same shape as HARDCORE_POSSESSION: it defaults to false and has no change listener.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NO_BRAIN_TRANSPLANT_DEATH_PENALTY = GameRules
            .m_46189_(
                    "noBrainTransplantDeathPenalty",
                    GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(false));

    private ModGameRules() {}

    public static void register() {
        // Calling this loads the class, which registers the rules above.
    }

    /**
     * Runs as the change callback of DEBUG_BRAIN_TRANSPLANT. The server parameter is required by
     * the callback signature but is unused here.
     */
    private static void broadcast(
            MinecraftServer server,
            GameRules.BooleanValue value) {
        // PacketDistributor.ALL targets every connected player, so every client receives each
        // change, not just the player who made it.
        BrainTransplantNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new DebugOverlayGameRulePacket(value.m_46223_()));
    }
}
