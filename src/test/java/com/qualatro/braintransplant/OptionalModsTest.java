package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.skala.cfaddmod.event.handlers.MeditationHandler;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

/** Jobs that need the Kusakabe CT addon (through the addonpatcher) and cfaddmod. */
class OptionalModsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "kusakabe_ct,cfaddmod"};
    }

    @Test
    void addonAbilityFromHostHotbarRunsNativeAbilityUnderItsTechnique() {
        holder("Steve");
        run("/cursedfate BrainTransplant NewShadowStyle Steve", "tick");
        assertEquals("NewShadowStyle", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
        run("menu Steve", "click Innate", "click 32", "click Ability 1", "click Hotbar 1");
        double virtualId = vars("Steve").AbilityNum1;
        assertTrue(virtualId >= 1000, () -> "virtual id " + virtualId);
        run("spawn cursedfate:yuji_itadori 1.5 64 0.5");
        List<String> casterTechnique = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class,
                event -> event.getSource().m_7639_().getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(caster -> casterTechnique.add(caster.Technique)));
        run("key Steve 1", "tick 2");
        assertEquals(List.of("NewShadowStyle"), casterTechnique);
        assertEquals("BrainTransplant", vars("Steve").Technique);
        assertEquals(virtualId, vars("Steve").AbilityNum1);
    }

    private static double energyGainedInOneTick() {
        double before = vars("Steve").CursedEnegry;
        run("tick");
        return vars("Steve").CursedEnegry - before;
    }

    @Test
    void meditationUnderInformationOverloadKeepsSixtyPercent() {
        holder("Steve");
        for (String technique : new String[] {"Shrine", "LimitLess"}) {
            run("/cursedfate BrainTransplant " + technique + " Steve", "tick");
            vars("Steve").InnateMastery = 100;
            run("menu Steve", "click Innate", "click 32", "click 34", "tick");
        }
        assertTrue(player("Steve").m_21023_(ModEffects.INFORMATION_OVERLOAD.get()));
        double natural = energyGainedInOneTick();
        run("sneak Steve on", "tick 45");
        assertEquals(0.6 * MeditationHandler.REGEN_FRACTION * vars("Steve").CursedEnegryMax, energyGainedInOneTick() - natural, 1e-9);
    }
}
