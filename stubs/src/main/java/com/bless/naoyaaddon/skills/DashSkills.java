// Stand-in for the projection addon's movement skills: dash packets, Maximum Output on/off, its per-tick state and passives.
package com.bless.naoyaaddon.skills;

import com.bless.naoyaaddon.NaoyaAddonMod;
import com.bless.naoyaaddon.client.ClientPackets;
import com.bless.naoyaaddon.network.PlayerVars;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public class DashSkills {
    public static final String TECHNIQUE = "ProjectionSorcery";
    public static final int FRAME_PUNCH_ID = 113, DASH_ID = 114, TRACING_ID = 115, MAX_OUTPUT_ID = 118;
    /** Ticks Max Output stays unavailable after it is switched off. */
    public static final double MAX_OUTPUT_COOLDOWN = 200;
    private static final String STATE_KEY = "NaoyaAbilities";
    private static final String ICONS_KEY = "NaoyaIconsFor";

    public static boolean hasProjectionSorcery(Player p) {
        return p != null && TECHNIQUE.equals(p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(pv -> pv.Technique).orElse(""));
    }

    public static boolean isMaxOutputActive(Entity entity) {
        return entity.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.MaxOutputActive).orElse(false);
    }

    /** Switches Max Output; switching on is refused while its cooldown runs, switching off starts the cooldown. */
    public static void setMaxOutputActive(Player p, boolean active) {
        PlayerVars.PlayerVariables vars = p.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null || vars.MaxOutputActive == active) return;
        if (active && vars.MaxOutputCooldown > 0) {
            p.m_5661_(Component.m_237113_("Maximum Output recharging: " + (int) Math.ceil(vars.MaxOutputCooldown / 20) + "s"), true);
            return;
        }
        vars.MaxOutputActive = active;
        if (!active) vars.MaxOutputCooldown = MAX_OUTPUT_COOLDOWN;
        vars.syncPlayerVariables(p);
        CursedfateModVariables.PlayerVariables pv = p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv != null && pv.MaximumOutput != active) {
            pv.MaximumOutput = active;
            pv.syncPlayerVariables(p);
        }
        p.m_5661_(Component.m_237113_("Maximum Output " + (active ? "on" : "off")), true);
    }

    /** Mirrors Max Output into the base mod's flag and lights the hotbar slots holding the Max Output ability. */
    public static void syncProjectionMaxOutputVars(Player p, boolean active) {
        CursedfateModVariables.PlayerVariables pv = p.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        boolean changed = pv.MaximumOutput != active;
        pv.MaximumOutput = active;
        for (int slot = 1; slot <= 22; slot++) {
            if (Cooldowns.getAbilityIdInSlot(pv, slot) == MAX_OUTPUT_ID
                    && CursedfateModVariables.PlayerVariables.flag(pv, "toggledability" + slot) != active) {
                CursedfateModVariables.PlayerVariables.set(pv, "toggledability" + slot, active);
                changed = true;
            }
        }
        if (changed) pv.syncPlayerVariables(p);
    }

    /** Speed II while Max Output is on; taken away once when it goes off. */
    public static void syncMaxOutputSpeedEffect(Player p, CompoundTag abil, boolean active) {
        if (active) {
            MobEffectInstance speed = p.m_21124_(MobEffects.f_19596_);
            if (speed == null || speed.m_19557_() < 20) p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
            abil.m_128379_("MaxOutputSpeed", true);
        } else if (abil.m_128471_("MaxOutputSpeed")) {
            p.m_21195_(MobEffects.f_19596_);
            abil.m_128473_("MaxOutputSpeed");
        }
    }

    /** Leftover projection state: dash or agility counters, Max Output on, or its cooldown running. */
    private static boolean hasAnyProjectionAgilityOrDashState(Player p, CompoundTag abil) {
        PlayerVars.PlayerVariables vars = p.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return abil.m_128451_("Agility") != 0 || abil.m_128451_("DashTicks") != 0 || abil.m_128471_("MaxOutputSpeed")
                || vars != null && (vars.MaxOutputActive || vars.MaxOutputCooldown != 0);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player p = event.player;
        PlayerVars.PlayerVariables vars = p.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        if (vars.MaxOutputCooldown > 0 && --vars.MaxOutputCooldown <= 0) {
            vars.MaxOutputCooldown = 0;
            vars.syncPlayerVariables(p);
        }
        CompoundTag abil = p.getPersistentData().m_128469_(STATE_KEY);
        boolean hasProjection = hasProjectionSorcery(p);
        if (!hasProjection) {
            // The technique is gone: clear what it left behind.
            if (hasAnyProjectionAgilityOrDashState(p, abil)) {
                if (abil.m_128471_("MaxOutputSpeed")) p.m_21195_(MobEffects.f_19596_);
                p.getPersistentData().m_128473_(STATE_KEY);
                vars.MaxOutputActive = false;
                Cooldowns.clearMaxOutputCooldown(p);
                vars.syncPlayerVariables(p);
            }
            return;
        }
        boolean active = isMaxOutputActive(p);
        syncProjectionMaxOutputVars(p, active);
        syncMaxOutputSpeedEffect(p, abil, active);
        if (hasProjection) {
            // Passives: agility builds up while sprinting and fades otherwise; a dash wears off.
            int agility = abil.m_128451_("Agility");
            abil.m_128405_("Agility", p.m_20142_() ? Math.min(100, agility + 1) : Math.max(0, agility - 2));
            if (abil.m_128451_("DashTicks") > 0) abil.m_128405_("DashTicks", abil.m_128451_("DashTicks") - 1);
        }
        p.getPersistentData().m_128365_(STATE_KEY, abil);
    }

    /** Tells the client which ability icons to show whenever the player's technique changes. */
    @SubscribeEvent
    public static void onPlayerTickIcons(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
        String technique = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(pv -> pv.Technique).orElse("");
        if (technique.equals(sp.getPersistentData().m_128461_(ICONS_KEY)) && sp.getPersistentData().m_128441_(ICONS_KEY)) return;
        sp.getPersistentData().m_128359_(ICONS_KEY, technique);
        NaoyaAddonMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ClientPackets.IconsMessage());
    }

    /** Client input: action 0 dashes (strength mx toward pitch rx, yaw ry), action 5 switches Max Output. */
    public static void handlePacket(ServerPlayer sp, byte action, float mx, float rx, float ry) {
        if (!hasProjectionSorcery(sp)) return;
        if (action == 5) {
            setMaxOutputActive(sp, !isMaxOutputActive(sp));
        } else if (action == 0) {
            float strength = Math.max(0.0F, Math.min(3.0F, mx)) * (isMaxOutputActive(sp) ? 2 : 1);
            double yaw = Math.toRadians(ry), pitch = Math.toRadians(rx);
            sp.m_20256_(new Vec3(-Math.sin(yaw) * Math.cos(pitch) * strength, -Math.sin(pitch) * strength * 0.5,
                    Math.cos(yaw) * Math.cos(pitch) * strength));
            CompoundTag abil = sp.getPersistentData().m_128469_(STATE_KEY);
            abil.m_128405_("DashTicks", 10);
            sp.getPersistentData().m_128365_(STATE_KEY, abil);
            Cooldowns.setCooldownForAbility(sp, DASH_ID, 3);
        }
    }
}
