// Stand-in for the optional angel addon's entry (@Mod "cursedfate_roslon_angel"): lock effect, variables, its technique and abilities.
package com.cursedfate_roslon_angel;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import standin.AddonStandins;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import com.cursedfate_roslon_angel.network.CursedfateRoslonAngelModVariables;
import com.cursedfate_roslon_angel.procedures.TrumpetLockV2OnEffectActiveTickProcedure;
import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("cursedfate_roslon_angel")
public class AngelMod {
    public static final String MODID = "cursedfate_roslon_angel";
    public static final String TECHNIQUE = "Angel";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"),
            () -> "1", "1"::equals, "1"::equals);
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);
    public static final RegistryObject<MobEffect> TRUMPET_LOCK = EFFECTS.register("trumpet_lock_v_2", TrumpetLockEffect::new);

    /** The technique's six abilities (native ids 113..118). */
    public static final AbilitySlotData[] SLOTS = {
            new AbilitySlotData(113, "Angel Form", 0),
            new AbilitySlotData(114, "Trumpet", 20),
            new AbilitySlotData(115, "Holy Light", 10),
            new AbilitySlotData(116, "Wing Gust", 10),
            new AbilitySlotData(117, "Purify", 20),
            new AbilitySlotData(118, "Judgement", 40)};

    public AngelMod() {
        MinecraftForge.EVENT_BUS.register(AngelMod.class);
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        CHANNEL.registerMessage(0, CursedfateRoslonAngelModVariables.SyncMessage.class, CursedfateRoslonAngelModVariables.SyncMessage::encode,
                CursedfateRoslonAngelModVariables.SyncMessage::decode, CursedfateRoslonAngelModVariables.SyncMessage::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.register(CursedfateRoslonAngelModVariables.class);
        MinecraftForge.EVENT_BUS.register(TrumpetLockV2OnEffectActiveTickProcedure.class);
        AddonTechniqueRegistry.register(TECHNIQUE, MODID, SLOTS);
        for (int id = 113; id <= 118; id++) {
            int ability = id;
            AddonDirectDispatchRegistry.register(TECHNIQUE, MODID, id, (world, entity, slot) -> {
                if (entity instanceof ServerPlayer sp) cast(sp, ability);
            });
        }
    }

    private static void cast(ServerPlayer sp, int id) {
        CursedfateRoslonAngelModVariables.PlayerVariables vars = sp.getCapability(CursedfateRoslonAngelModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        float boost = vars.isAngelCT ? 1.5F : 1.0F;
        switch (id) {
            case 113 -> {
                vars.isAngelCT = !vars.isAngelCT;
                vars.syncPlayerVariables(sp);
                sp.m_5661_(Component.m_237113_("Angel Form " + (vars.isAngelCT ? "on" : "off")), true);
                return;
            }
            // The trumpet takes the player's hand until the lock wears off.
            case 114 -> sp.m_7292_(new MobEffectInstance(TRUMPET_LOCK.get(), 200, 0));
            case 117 -> sp.m_21219_();
            default -> {
                for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, sp.m_20191_().m_82400_(id == 118 ? 8 : 5), e -> e != sp && e.m_6084_())) {
                    e.m_6469_(sp.m_269291_().m_269075_(sp), (id == 118 ? 14 : 6) * boost);
                    if (id == 116) e.m_20256_(e.m_20182_().m_82546_(sp.m_20182_()).m_82541_().m_82490_(1.5));
                }
            }
        }
        cursedfate.procedures.AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, id == 118 ? 30 : 8);
    }

    /** The trumpet lock: its tick procedure stashes the held item while it lasts. */
    public static class TrumpetLockEffect extends MobEffect {
        public TrumpetLockEffect() {
            super(MobEffectCategory.NEUTRAL, 0xF5E6A3);
        }

        public void m_6742_(LivingEntity entity, int amplifier) {
            TrumpetLockV2OnEffectActiveTickProcedure.execute(entity);
        }

        public boolean m_6584_(int duration, int amplifier) { return true; }
    }

    /** `/cursedfate SetTechnique Angel <name>`: gives the technique through the base mod's procedure. */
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
                || !"Innate".equals(pv.Menu) || !(pv.MenuAbilitySlotId1 == 0 && pv.AbilityMenuDescribsion1.isEmpty())) return;
        AddonStandins.fillInnatePage(player, pv, SLOTS);
    }
}
