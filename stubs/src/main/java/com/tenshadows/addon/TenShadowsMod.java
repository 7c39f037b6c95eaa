// Stand-in for the optional shadow addon's entry (@Mod "huragans_cursed_fate_addon"): Meguna effect, listeners, its technique's six abilities.
package com.tenshadows.addon;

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
import com.tenshadows.addon.tenshadows.InnateDomain;
import com.tenshadows.addon.tenshadows.Meguna;
import com.tenshadows.addon.tenshadows.TSEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("huragans_cursed_fate_addon")
public class TenShadowsMod {
    public static final String MODID = "huragans_cursed_fate_addon";
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);
    public static final RegistryObject<MobEffect> MEGUNA = EFFECTS.register("meguna", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x3B2A5A));

    /** The technique's six abilities (native ids 113..118). */
    public static final AbilitySlotData[] SLOTS = {
            new AbilitySlotData(113, "Shadow Hound", 10),
            new AbilitySlotData(114, "Shadow Toad", 10),
            new AbilitySlotData(115, "Shadow Swap", 15),
            new AbilitySlotData(116, "Shadow Step", 15),
            new AbilitySlotData(117, "Meguna", 0),
            new AbilitySlotData(118, "Innate Domain", 40)};

    public TenShadowsMod() {
        MinecraftForge.EVENT_BUS.register(TenShadowsMod.class);
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(TSEvents.class);
        AddonTechniqueRegistry.register(TSEvents.TECHNIQUE, MODID, SLOTS);
        for (int id = 113; id <= 116; id++) {
            int ability = id;
            AddonDirectDispatchRegistry.register(TSEvents.TECHNIQUE, MODID, id, (world, entity, slot) -> {
                if (entity instanceof ServerPlayer sp) TSEvents.cast(sp, ability);
            });
        }
        AddonDirectDispatchRegistry.register(TSEvents.TECHNIQUE, MODID, 117, (world, entity, slot) -> {
            if (entity instanceof ServerPlayer sp) Meguna.toggleMode(sp);
        });
        AddonDirectDispatchRegistry.register(TSEvents.TECHNIQUE, MODID, 118, (world, entity, slot) -> {
            if (!(entity instanceof ServerPlayer sp)) return;
            if (InnateDomain.inside(sp)) InnateDomain.leave(sp, "\u00a77You leave your innate domain.");
            else InnateDomain.enter(sp);
        });
    }

    /** `/cursedfate SetTechnique TenShadows <name>`: gives the technique through the base mod's procedure. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AddonStandins.registerSetTechnique(event, TSEvents.TECHNIQUE);
    }

    /** The base mod's Innate page knows no abilities of this technique; this fills its six slots (mastery-gated like the base ones). */
    @SubscribeEvent
    public static void onPlayerTickMenu(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_() || pv == null || !TSEvents.TECHNIQUE.equals(pv.Technique)
                || !"Innate".equals(pv.Menu) || !(pv.MenuAbilitySlotId1 == 0 && pv.AbilityMenuDescribsion1.isEmpty())) return;
        AddonStandins.fillInnatePage(player, pv, SLOTS);
    }
}
