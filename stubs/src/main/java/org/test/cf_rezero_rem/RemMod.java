// Stand-in for the optional oni addon's entry (@Mod "cf_rezero_rem"): its event handler and its technique's six abilities.
package org.test.cf_rezero_rem;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import standin.AddonStandins;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.test.cf_rezero_rem.cursedfate.QualaTroEvents;

@Mod("cf_rezero_rem")
public class RemMod {
    public static final String MODID = "cf_rezero_rem";

    /** The technique's six abilities (native ids 113..118). */
    public static final AbilitySlotData[] SLOTS = {
            new AbilitySlotData(113, "Morning Star", 10),
            new AbilitySlotData(114, "Human Shield", 10),
            new AbilitySlotData(115, "Ice Spikes", 15),
            new AbilitySlotData(116, "Healing Water", 20),
            new AbilitySlotData(117, "Charge", 15),
            new AbilitySlotData(118, "Oni Mode (Maximum Output)", 0)};

    public RemMod() {
        MinecraftForge.EVENT_BUS.register(RemMod.class);
        QualaTroEvents events = new QualaTroEvents();
        MinecraftForge.EVENT_BUS.register(events);
        String t = Config.techniqueName;
        AddonTechniqueRegistry.register(t, MODID, SLOTS);
        for (int id = 113; id <= 118; id++) {
            int ability = id;
            AddonDirectDispatchRegistry.register(t, MODID, id, (world, entity, slot) -> {
                if (entity instanceof ServerPlayer sp) events.cast(sp, ability);
            });
        }
    }

    /** `/cursedfate SetTechnique <Config.techniqueName> <name>`: gives the technique through the base mod's procedure. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AddonStandins.registerSetTechnique(event, Config.techniqueName);
    }

    /** The base mod's Innate page knows no abilities of this technique; this fills its six slots (mastery-gated like the base ones). */
    @SubscribeEvent
    public static void onPlayerTickMenu(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_() || pv == null || !Config.techniqueName.equals(pv.Technique)
                || !"Innate".equals(pv.Menu) || !(pv.MenuAbilitySlotId1 == 0 && pv.AbilityMenuDescribsion1.isEmpty())) return;
        AddonStandins.fillInnatePage(player, pv, SLOTS);
    }
}
