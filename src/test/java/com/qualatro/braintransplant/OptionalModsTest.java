/*
 * Starts with only the kusakabe_ct addon and casts an addon ability bound from the host's Innate
 * menu. The cast must hit a spawned mob exactly once while the caster's Technique reads
 * NewShadowStyle, and afterwards it must leave BrainTransplant and the bound id in place.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

/** Jobs that need the Kusakabe CT addon (through the addonpatcher). */
class OptionalModsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "kusakabe_ct"};
    }

    @Test
    void addonAbilityFromHostHotbarRunsNativeAbilityUnderItsTechnique() {
        holder("Steve");
        run("/cursedfate BrainTransplant NewShadowStyle Steve", "tick");
        assertEquals("NewShadowStyle", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
        run("menu Steve", "click Innate", "click 32", "click Ability 1", "click Hotbar 1");
        double virtualId = vars("Steve").AbilityNum1;
        // The bound addon ability must carry a virtual id of 1000 or more.
        assertTrue(virtualId >= 1000, () -> "virtual id " + virtualId);
        run("spawn cursedfate:yuji_itadori 1.5 64 0.5");
        List<String> casterTechnique = new ArrayList<>();
        // The listener is added after the spawn, so it records only hurts from the key press, and
        // an attacker without player variables adds nothing.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class,
                event -> event.getSource().m_7639_().getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(caster -> casterTechnique.add(caster.Technique)));
        run("key Steve 1", "tick 2");
        assertEquals(List.of("NewShadowStyle"), casterTechnique);
        assertEquals("BrainTransplant", vars("Steve").Technique);
        // The cast neither changes the holder's technique for good nor rewrites the bound slot.
        assertEquals(virtualId, vars("Steve").AbilityNum1);
    }
}
