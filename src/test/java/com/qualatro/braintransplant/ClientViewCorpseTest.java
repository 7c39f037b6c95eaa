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
}
