/*
 * Loads the naoyaaddon mod and checks that a Projection Sorcery player's Jarona style passes
 * through their corpse to the holder who hijacks it. Alex's style flag is read and written through
 * the mod's own capability.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bless.naoyaaddon.network.PlayerVars;
import com.qualatro.braintransplant.compat.ProjectionSorceryStyle;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Hijack with the Naoya addon loaded (and no Corpse mod): a player body keeps its projection style. */
class HijackModsTest extends GameTest {

    @Override
    protected String[] mods() {
        // GameTest starts each world with these options.
        return new String[] {"--mods", "naoyaaddon"};
    }

    private static PlayerVars.PlayerVariables naoya(String name) {
        // The capability value has to be cast to the mod's own variables type.
        return (PlayerVars.PlayerVariables) player(name).getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    @Test
    void playerBodyCarriesTheProjectionStyleIntoTheHijacker() {
        holder("Steve");
        // Binds Hijack to hotbar key 1, as HijackTest.hijacker does.
        run("button Steve 0", "button Steve 16", "button Steve 4");
        run("join Alex 0.5 64 2.5", "/cursedfate SetTechnique ProjectionSorcery Alex");
        // The style is set before the death, so the corpse records it when it is created.
        naoya("Alex").JaronaProjectionStyle = true;
        run("kill Alex by Steve", "respawn Alex");
        BrainTransplantCorpseEntity corpse = null;
        // If there are several corpses, the last one in the level's iteration order is used.
        for (Entity e : Host.server().m_129783_().entities()) if (e instanceof BrainTransplantCorpseEntity c) corpse = c;
        assertEquals("ProjectionSorcery", corpse.getTechnique());
        assertEquals(ProjectionSorceryStyle.JARONA, corpse.getProjectionStyle());
        run("key Steve 1", "tick 2");
        // Hijacking consumes the corpse and hands its technique and style to Steve.
        assertTrue(corpse.m_213877_());
        assertEquals("ProjectionSorcery", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
        assertTrue(naoya("Steve").JaronaProjectionStyle);
    }
}
