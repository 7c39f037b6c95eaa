// Stand-in for the sword addon's per-player tick: mirrors the base technique into its variables, runs stance and domain timers.
package com.weakerthanman.kusakabect.procedures;

import com.weakerthanman.kusakabect.KusakabeMod;
import com.weakerthanman.kusakabect.helpers.CursedFateBridge;
import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;
import com.weakerthanman.kusakabect.helpers.KusakabeRuntimeState;
import com.weakerthanman.kusakabect.network.KusakabeModVariables;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerTicksProcedure {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) execute(event.player.m_9236_(), event.player);
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player)) return;
        String technique = CursedFateBridge.readString(entity, "Technique");
        boolean nss = KusakabeMod.TECHNIQUE.equals(technique);
        KusakabeModVariables.PlayerVariables vars = player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars != null && (vars.TextureOveride != nss || !technique.equals(vars.CursedfateTechnique))) {
            vars.TextureOveride = nss;
            vars.CursedfateTechnique = technique;
            if (!world.m_5776_()) vars.syncPlayerVariables(player);
        }
        if (world.m_5776_()) return;
        if (!nss) {
            // Technique gone: stances and domains end with it.
            if (KusakabeRuntimeState.hasAnyState(player)) KusakabeRuntimeState.clearAll(player);
            return;
        }
        if (KusakabeRuntimeState.get(player, "Stance") > 0)
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 1, false, false));
        if (KusakabeRuntimeState.get(player, "Domain") > 0) {
            // Anything stepping into the simple domain is cut once.
            for (LivingEntity target : KusakabeCombatHelper.targetsAround(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 3.0)) {
                if (player.m_20149_().equals(target.getPersistentData().m_128461_("KusakabeDomainCut"))) continue;
                target.getPersistentData().m_128359_("KusakabeDomainCut", player.m_20149_());
                KusakabeCombatHelper.dealInnateDamage(player, target, 12);
            }
        }
        KusakabeRuntimeState.tick(player);
    }
}
