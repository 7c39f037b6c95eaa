// Stand-in for the puppet addon's Transfer: moves the player's mind into a puppet, between puppets, and back to their own body.
package com.weakerthanman.mechamarurevivalcompat;

import com.weakerthanman.mechamarurevivalcompat.puppet.MechamaruPuppetData;
import com.weakerthanman.mechamarurevivalcompat.puppet.MechamaruPuppetDataProvider;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetEntity;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetTracker;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AtomicTransferHandler {
    public static final double ENTER_COOLDOWN = 5, SWITCH_COOLDOWN = 3, RETURN_COOLDOWN = 8, MISSING_COOLDOWN = 2;

    /** One Transfer cast: back to the body when in a puppet (or sneaking), else into the selected puppet (claiming a near one first). */
    public static void handleTransfer(ServerPlayer sp, LevelAccessor world) {
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        MechamaruPuppetData data = sp.getCapability(MechamaruPuppetDataProvider.CAPABILITY).orElse(null);
        if (pv == null || data == null || !PuppetTechniqueAccess.isActivePuppetManipulationCast(sp, pv)) return;
        String controlled = PuppetTracker.controlledPuppetUuid(sp);
        if (!controlled.isEmpty()) {
            // From inside a puppet, Transfer claims (and selects) a near unclaimed puppet too, moving into it.
            PuppetEntity near = sp.m_6144_() ? null : PuppetEntity.nearestUnclaimed(sp, 8.0);
            if (near != null) {
                near.setOwner(sp.m_20148_());
                data.add(near.m_20149_());
            }
            String selected = data.selectedPuppetUuid();
            if (sp.m_6144_() || selected.isEmpty() || selected.equals(controlled)) transferToOriginal(sp, pv, world, true);
            else transferControlledToPuppet(sp, pv, world, selected);
            return;
        }
        if (sp.m_6144_() && data.size() > 1) {
            data.selectNext();
            sp.m_5661_(Component.m_237113_("Selected puppet " + data.selectedPuppetUuid()), true);
            return;
        }
        if (data.selectedPuppetUuid().isEmpty()) {
            PuppetEntity near = PuppetEntity.nearestUnclaimed(sp, 8.0);
            if (near == null) {
                sp.m_5661_(Component.m_237113_("No puppet to transfer into"), true);
                return;
            }
            near.setOwner(sp.m_20148_());
            data.add(near.m_20149_());
        }
        transferToPuppet(sp, pv, world, data.selectedPuppetUuid(), false);
    }

    public static void transferToPuppet(ServerPlayer sp, PlayerVariables pv, LevelAccessor world, String puppetUuid, boolean silent) {
        Entity puppet = find(sp, puppetUuid);
        if (puppet == null) {
            handleMissingRequestedPuppet(sp, world, puppetUuid, false, silent);
            return;
        }
        PuppetTracker.enter(sp, puppetUuid);
        swap(sp, puppet);
        pv.InMechamaruForm = true;
        if (!silent) sp.m_5661_(Component.m_237113_("Transferred into puppet"), true);
        AbilityCooldownSetProcedure.execute(world, sp, ENTER_COOLDOWN);
    }

    public static void transferControlledToPuppet(ServerPlayer sp, PlayerVariables pv, LevelAccessor world, String puppetUuid) {
        Entity puppet = find(sp, puppetUuid);
        if (puppet == null) {
            handleMissingRequestedPuppet(sp, world, puppetUuid, false, false);
            return;
        }
        PuppetTracker.switchTo(sp, puppetUuid);
        swap(sp, puppet);
        pv.InMechamaruForm = true;
        sp.m_5661_(Component.m_237113_("Switched puppet"), true);
        AbilityCooldownSetProcedure.execute(world, sp, SWITCH_COOLDOWN);
    }

    /** Back to the body the player left; false when they were not in a puppet. */
    public static boolean transferToOriginal(ServerPlayer sp, PlayerVariables pv, LevelAccessor world, boolean announce) {
        double[] body = PuppetTracker.leave(sp);
        if (body == null) return false;
        sp.m_6021_(body[0], body[1], body[2]);
        pv.InMechamaruForm = false;
        pv.syncPlayerVariables(sp);
        if (announce) sp.m_5661_(Component.m_237113_("Returned to your body"), true);
        AbilityCooldownSetProcedure.execute(world, sp, RETURN_COOLDOWN);
        return true;
    }

    /** The requested puppet is gone: forget it, and if the player was inside it, send them back to their body. */
    public static void handleMissingRequestedPuppet(ServerPlayer sp, LevelAccessor world, String puppetUuid, boolean wasControlled, boolean silent) {
        sp.getCapability(MechamaruPuppetDataProvider.CAPABILITY).ifPresent(d -> d.remove(puppetUuid));
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (wasControlled && pv != null && transferToOriginal(sp, pv, world, false)) {
            if (!silent) sp.m_5661_(Component.m_237113_("Your puppet was destroyed"), true);
            return;
        }
        if (!silent) sp.m_5661_(Component.m_237113_("That puppet is gone"), true);
        AbilityCooldownSetProcedure.execute(world, sp, MISSING_COOLDOWN);
    }

    private static Entity find(ServerPlayer sp, String uuid) {
        try {
            Entity e = uuid == null || uuid.isEmpty() ? null : sp.m_284548_().m_8791_(UUID.fromString(uuid));
            return e != null && e.m_6084_() ? e : null;
        } catch (IllegalArgumentException badId) {
            return null;
        }
    }

    /** The player takes the puppet's place; the puppet stands where the player was. */
    private static void swap(ServerPlayer sp, Entity puppet) {
        double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
        sp.m_6021_(puppet.m_20185_(), puppet.m_20186_(), puppet.m_20189_());
        puppet.m_6021_(x, y, z);
    }
}
