package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * Runs each test in a fresh world of the stand-in game. Every test class has a JVM of its own, so a
 * class may switch optional mods on by overriding {@link #mods()}.
 */
abstract class GameTest {

    /** Start options of the stand-in game, e.g. {"--mods", "corpse"}. */
    protected String[] mods() {
        return new String[0];
    }

    @BeforeEach
    void startWorld() {
        Host.fresh(mods());
    }

    @AfterEach
    void stopWorld() {
        Host.stop();
    }

    /** Runs console lines; returns what the last one printed. */
    protected static String run(String... lines) {
        String out = "";
        for (String line : lines) out = Host.run(line);
        return out;
    }

    protected static void assertPrinted(String expected, String output) {
        assertTrue(output.contains(expected), () -> "expected \"" + expected + "\" in:\n" + output);
    }

    protected static ServerPlayer player(String name) {
        return Host.server().m_6846_().m_11255_(name);
    }

    protected static CursedfateModVariables.PlayerVariables vars(String name) {
        return player(name).getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** A player holding Brain Transplant. */
    protected static void holder(String name) {
        run("join " + name + " op", "/cursedfate SetTechnique BrainTransplant " + name);
    }
}
