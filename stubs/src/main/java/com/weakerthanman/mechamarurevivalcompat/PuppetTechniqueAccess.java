// Stand-in for the puppet addon's technique gates: who may use puppets, which casts are puppet casts, the heavenly-restricted body.
package com.weakerthanman.mechamarurevivalcompat;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PuppetTechniqueAccess {
    public static boolean hasPuppetManipulationAccess(ServerPlayer player, PlayerVariables cap) {
        return cap != null && MechamaruCompatMod.TECHNIQUE.equals(cap.Technique);
    }

    /** Client-side form of the access check. */
    public static boolean hasPuppetManipulationAccess(Entity entity, PlayerVariables cap) {
        return cap != null && MechamaruCompatMod.TECHNIQUE.equals(cap.Technique);
    }

    public static boolean isActivePuppetManipulationCast(ServerPlayer player, PlayerVariables cap) {
        return hasPuppetManipulationAccess(player, cap) && cap.AbilityToCast >= 44 && cap.AbilityToCast <= 49;
    }

    /** The puppet user's own body is restricted: it cannot hold cursed energy, so the puppets run on a steady trickle. */
    public static boolean shouldApplyHeavenlyRestriction(ServerPlayer player, PlayerVariables cap) {
        return cap != null && MechamaruCompatMod.TECHNIQUE.equals(cap.Technique);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv != null && shouldApplyHeavenlyRestriction(sp, pv) && pv.CursedEnegry < pv.CursedEnegryMax)
            pv.CursedEnegry = Math.min(pv.CursedEnegryMax, pv.CursedEnegry + 0.25);
    }
}
