package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

/** The compat paths with no optional mod loaded: each call into one is skipped, nothing fails. */
class CompatAbsentTest extends GameTest {

    @Test
    void compatCallsAreSkippedWithoutTheirMods() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        List<String> seen = new ArrayList<>();
        try {
            holder("Steve");
            run("button Steve 0", "button Steve 16", "button Steve 4", "join Alex 0.5 64 2.5",
                    "/cursedfate SetTechnique Shrine Alex", "kill Alex by Steve", "respawn Alex");
            // without the Corpse mod the body is this mod's own corpse
            run("key Steve 1", "tick 2");
            assertEquals("Shrine", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AttackEntityEvent.class, e -> seen.add(vars("Steve").Technique));
            // without Kusakabe CT an attack is not disguised
            run("spawn cursedfate:yuji_itadori 0.5 64 2", "hit Steve yuji_itadori");
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of("BrainTransplant"), seen);
        assertFalse(log.toString().contains("Error in"), log.toString());
    }
}
