package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** The client view with the Corpse mod loaded: it draws the corpses, this mod's renderer stays out. */
class ClientViewCorpseTest extends GameTest {
    @Override
    protected String[] mods() {
        return new String[] {"--mods", "corpse"};
    }

    @Test
    void techniqueCorpseIsNotDrawnWhileCorpseIsLoaded() {
        run("join Steve op", "join Alex op", "spawn cursedfate_brain_transplant:corpse 0.5 64 2.5");
        // A body from a world saved before the Corpse mod was added.
        Entity corpse = ClientViewTest.newest("cursedfate_brain_transplant:corpse");
        CompoundTag saved = corpse.m_20240_(new CompoundTag());
        saved.m_128362_("Owner", player("Alex").m_20148_());
        corpse.m_20258_(saved);
        run("tick");
        String frame = run("render");
        assertPrinted("player Alex", frame);
        assertFalse(frame.contains("cursedfate_brain_transplant:corpse"), frame);
    }

    @Test
    void holdersCorpseModCorpseIsDrawnInTheLookHeDiedIn() {
        run("join Ken op", "join Zed op 20.5 64 0.5", "join Oda 20.5 64 3", "/gamerule doHardcorePossession true",
                "/cursedfate SetTechnique BrainTransplant Zed", "/cursedfate SetTechnique ProjectionSorcery Oda",
                "button Zed 0", "button Zed 16", "button Zed 4", "kill Oda by Zed", "respawn Oda", "leave Oda",
                "key Zed 1", "tick 2", "kill Zed", "tick");
        String died = "corpse:corpse #\\d+ as player Zed model=slim .* texture=minecraft:textures/entity/alex.png pose=lying";
        ClientViewTest.assertMatches(died, run("render"));
        // A client that starts tracking the corpse later gets the look too.
        ClientViewTest.assertMatches(died, run("leave Ken", "join Ken", "render"));
        // A corpse without a death look keeps its owner's own look.
        ClientViewTest.assertMatches("corpse:corpse #\\d+ as player Ken model=default .* texture=minecraft:textures/entity/steve.png",
                run("kill Ken", "tick", "render"));
    }
}
