package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class StartTest extends GameTest {

    @Test
    void modStartsWithItsRegistries() {
        assertNotNull(BrainTransplantSounds.ACTIVATE.get());
        assertNotNull(ModEntities.CORPSE.get());
        assertNotNull(ModEffects.INFORMATION_OVERLOAD.get());
    }

    @Test
    void setTechniqueGivesBrainTransplant() {
        run("join Steve op");
        vars("Steve").InnateMastery = 3;
        run("/cursedfate SetTechnique BrainTransplant Steve");
        assertEquals("BrainTransplant", vars("Steve").Technique);
        assertEquals(0.0, vars("Steve").InnateMastery);
    }
}
