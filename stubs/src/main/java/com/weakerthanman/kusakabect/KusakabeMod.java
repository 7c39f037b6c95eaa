// Stand-in for the optional sword-technique addon's entry (@Mod "kusakabe_ct"): channel, listeners, its technique and six abilities.
package com.weakerthanman.kusakabect;

import cursedfate.CursedfateTechniques;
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
import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;
import com.weakerthanman.kusakabect.network.KusakabeModVariables;
import com.weakerthanman.kusakabect.procedures.Ability1Procedure;
import com.weakerthanman.kusakabect.procedures.Ability2Procedure;
import com.weakerthanman.kusakabect.procedures.Ability3Procedure;
import com.weakerthanman.kusakabect.procedures.Ability4Procedure;
import com.weakerthanman.kusakabect.procedures.Ability5Procedure;
import com.weakerthanman.kusakabect.procedures.Ability6Procedure;
import com.weakerthanman.kusakabect.procedures.PlayerTicksProcedure;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("kusakabe_ct")
public class KusakabeMod {
    public static final String MODID = "kusakabe_ct";
    public static final String TECHNIQUE = "NewShadowStyle";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"),
            () -> "1", "1"::equals, "1"::equals);

    /** The technique's six abilities (native ids 113..118). */
    public static final AbilitySlotData[] SLOTS = {
            new AbilitySlotData(113, "Drawing Slash", 10),
            new AbilitySlotData(114, "Parry Stance", 10),
            new AbilitySlotData(115, "Counter Cut", 15),
            new AbilitySlotData(116, "Sweeping Arc", 20),
            new AbilitySlotData(117, "Lunge", 20),
            new AbilitySlotData(118, "Simple Domain: Full Draw", 40)};

    public KusakabeMod() {
        MinecraftForge.EVENT_BUS.register(KusakabeMod.class);
        CHANNEL.registerMessage(0, KusakabeModVariables.SyncMessage.class, KusakabeModVariables.SyncMessage::encode,
                KusakabeModVariables.SyncMessage::decode, KusakabeModVariables.SyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.register(KusakabeModVariables.class);
        MinecraftForge.EVENT_BUS.register(PlayerTicksProcedure.class);
        MinecraftForge.EVENT_BUS.register(KusakabeRuntimeState.class);
        MinecraftForge.EVENT_BUS.register(KusakabeCombatHelper.class);

        AddonTechniqueRegistry.register(TECHNIQUE, MODID, SLOTS);
        // An executor already registered for an ability (a host addon wrapping it) is kept.
        AddonDirectDispatchRegistry.Executor[] executors = {
                (w, e, slot) -> Ability1Procedure.execute(w, e),
                (w, e, slot) -> Ability2Procedure.execute(w, e),
                (w, e, slot) -> Ability3Procedure.execute(w, e),
                (w, e, slot) -> Ability4Procedure.execute(w, e.m_20185_(), e.m_20186_(), e.m_20189_(), e),
                (w, e, slot) -> Ability5Procedure.execute(w, e.m_20185_(), e.m_20186_(), e.m_20189_(), e),
                (w, e, slot) -> Ability6Procedure.execute(w, e.m_20185_(), e.m_20186_(), e.m_20189_(), e)};
        for (int i = 0; i < 6; i++)
            if (AddonDirectDispatchRegistry.find(TECHNIQUE, 113 + i) == null)
                AddonDirectDispatchRegistry.register(TECHNIQUE, MODID, 113 + i, executors[i]);
    }

    /** `/cursedfate SetTechnique NewShadowStyle <name>`: gives the technique through the base mod's procedure. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AddonStandins.registerSetTechnique(event, TECHNIQUE);
    }

    /** The base mod's Innate page knows no abilities of this technique; this fills its six slots (mastery-gated like the base ones). */
    @SubscribeEvent
    public static void onPlayerTickMenu(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_() || pv == null || !TECHNIQUE.equals(pv.Technique)
                || !"Innate".equals(pv.Menu) || !(pv.MenuAbilitySlotId1 != SLOTS[0].nativeId() && pv.MenuAbilitySlotId1 != CursedfateTechniques.LOCKED_ID)) return;
        AddonStandins.fillInnatePage(player, pv, SLOTS);
    }
}
