// Stand-in for the base mod's own Forge events: the per-player-tick procedures, the capability registration, Copy on hit.
package cursedfate;

import cursedfate.entity.ShinjukuShowdownGojoaEntity;
import cursedfate.entity.ShinjukuShowdownSukunaaEntity;
import cursedfate.entity.YujiItadoriEntity;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.HotbarKeyMessage;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.*;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Runs AbilityTicksProcedure at the end of each player tick on both sides, and on the server the
 * other tick procedures, the six-eyes or normal cooldown tick, and HotbarKeyMessage.release; a
 * Cursed Partners attacker's hit stores the target technique's first ability id in CopyId and
 * syncs, skipping repeats and Cursed Partners targets.
 */
public class CursedfateEvents {
    /** Mod bus. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(PlayerVariables.class);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Player player = event.player;
        Level world = player.m_9236_();
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        AbilityTicksProcedure.execute(world, x, y, z, player);
        if (world.m_5776_())
            return;
        AbilityTicks4Procedure.execute(world, x, y, z, player);
        AbilityTicks5Procedure.execute(world, x, y, z, player);
        StatTicksProcedure.execute(player);
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv != null && CursedfateTechniques.sixEyes(pv.Technique))
            CooldownticksixeyesProcedure.execute(player);
        else
            CooldowntickProcedure.execute(player);
        if (pv != null)
            HotbarKeyMessage.release(player, pv);
    }

    /** A Cursed Partners user who hits a sorcerer copies the first ability of the target's technique. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker) || attacker.m_9236_().m_5776_())
            return;
        PlayerVariables pv = attacker.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || !"Cursed Partners".equals(pv.Technique))
            return;
        List<CursedfateTechniques.Ability> abilities = CursedfateTechniques.abilitiesOf(techniqueOf(event.getEntity()));
        if (abilities.isEmpty() || "Cursed Partners".equals(abilities.get(0).technique()) || pv.CopyId == abilities.get(0).id())
            return;
        pv.CopyId = abilities.get(0).id();
        attacker.m_5661_(Component.m_237113_("Copied " + abilities.get(0).name()), true);
        pv.syncPlayerVariables(attacker);
    }

    private static String techniqueOf(Entity target) {
        if (target instanceof ShinjukuShowdownGojoaEntity)
            return "LimitLess";
        if (target instanceof ShinjukuShowdownSukunaaEntity)
            return "Shrine";
        if (target instanceof YujiItadoriEntity)
            return "Vessel";
        return target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.Technique).orElse("");
    }
}
