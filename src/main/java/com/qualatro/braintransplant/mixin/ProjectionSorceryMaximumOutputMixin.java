/*
 * Reworks DashSkills for players flagged by isBrainTransplantOutsideProjection, so they keep
 * Maximum Output without holding Projection Sorcery. Inside onPlayerTick, several redirects work
 * together for these players. The stored MaxOutputCooldown is hidden from the leftover-state check
 * and is not cleared. An owner passes the first hasProjectionSorcery gate.
 * syncProjectionMaxOutputVars is skipped. Then the local hasProjection is reset to the real
 * result. isMaxOutputActive and action 5 packets are answered through ProjectionSorceryCompat for
 * the same players. Every other player gets the original calls.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.network.PlayerVars;
import com.bless.naoyaaddon.skills.Cooldowns;
import com.bless.naoyaaddon.skills.DashSkills;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DashSkills.class, remap = false)
public class ProjectionSorceryMaximumOutputMixin {
    @Shadow
private static boolean hasAnyProjectionAgilityOrDashState(Player p, CompoundTag abil) { throw new AssertionError(); }

    @Redirect(method = "onPlayerTick",
            at = @At(value = "INVOKE",
                     target = "Lcom/bless/naoyaaddon/skills/DashSkills;"
                            + "hasAnyProjectionAgilityOrDashState(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/nbt/CompoundTag;)Z"))
    private static boolean cursedfatebraintransplant$cooldownIsNotLeftoverState(Player p, CompoundTag abil) {
        // Unflagged players get the plain check with nothing changed.
        if (!ProjectionSorceryCompat.isBrainTransplantOutsideProjection(p)) {
            return hasAnyProjectionAgilityOrDashState(p, abil);
        }
        PlayerVars.PlayerVariables vars = p.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A missing capability, or a cooldown already at 0, needs no masking, so the plain call is
        // made.
        if (vars == null || vars.MaxOutputCooldown == 0) return hasAnyProjectionAgilityOrDashState(p, abil);

        // The cooldown is zeroed only while hasAnyProjectionAgilityOrDashState runs, so a running
        // cooldown is not counted as leftover state. The finally block restores the stashed value
        // even if the check throws.
        double stashed = vars.MaxOutputCooldown;
        vars.MaxOutputCooldown = 0;
        try {
            return hasAnyProjectionAgilityOrDashState(p, abil);
        } finally {
            vars.MaxOutputCooldown = stashed;
        }
    }

    @Redirect(method = "onPlayerTick",
            at = @At(value = "INVOKE",
                     target = "Lcom/bless/naoyaaddon/skills/Cooldowns;"
                            + "clearMaxOutputCooldown(Lnet/minecraft/world/entity/Entity;)V"))
    private static void cursedfatebraintransplant$keepMaxOutputCooldown(Entity entity) {
        // Only flagged players keep their cooldown; everyone else still has clearMaxOutputCooldown
        // called.
        if (!ProjectionSorceryCompat.isBrainTransplantOutsideProjection(entity)) {
            Cooldowns.clearMaxOutputCooldown(entity);
        }
    }

    @Inject(method = "isMaxOutputActive(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$ownerKeepsMaximumOutput(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // For flagged entities the answer becomes ownsMaximumOutput. For all others the hook sets
        // nothing and the original body runs.
        if (ProjectionSorceryCompat.isBrainTransplantOutsideProjection(entity)) {
            cir.setReturnValue(ProjectionSorceryCompat.ownsMaximumOutput((Player) entity));
        }
    }

    /**
     * ordinal 0 limits this to the first hasProjectionSorcery call inside onPlayerTick; any later
     * calls are untouched.
     */
    @Redirect(method = "onPlayerTick",
            at = @At(value = "INVOKE",
                     target = "Lcom/bless/naoyaaddon/skills/DashSkills;"
                            + "hasProjectionSorcery(Lnet/minecraft/world/entity/player/Player;)Z",
                     ordinal = 0))
    private static boolean cursedfatebraintransplant$ownerTicksMaximumOutput(Player p) {
        // && binds tighter than ||, so this reads as: real Projection Sorcery, or (flagged and
        // owns Maximum Output).
        return DashSkills.hasProjectionSorcery(p)
                || ProjectionSorceryCompat.isBrainTransplantOutsideProjection(p)
                && ProjectionSorceryCompat.ownsMaximumOutput(p);
    }

    @Redirect(method = "onPlayerTick",
            at = @At(value = "INVOKE",
                     target = "Lcom/bless/naoyaaddon/skills/DashSkills;"
                            + "syncProjectionMaxOutputVars(Lnet/minecraft/world/entity/player/Player;Z)V"))
    private static void cursedfatebraintransplant$keepVirtualHotbar(Player p, boolean active) {
        // Flagged players skip syncProjectionMaxOutputVars entirely; for others it runs with the
        // original active value.
        if (!ProjectionSorceryCompat.isBrainTransplantOutsideProjection(p)) {
            DashSkills.syncProjectionMaxOutputVars(p, active);
        }
    }

    /**
     * Just after syncMaxOutputSpeedEffect, the local hasProjection is replaced with the real
     * hasProjectionSorcery result and its earlier value is discarded. Code after this point in
     * onPlayerTick sees only genuine holders. The event parameter is captured from the target
     * method's own arguments.
     */
    @ModifyVariable(method = "onPlayerTick",
                    at = @At(value = "INVOKE",
                             target = "Lcom/bless/naoyaaddon/skills/DashSkills;"
                                    + "syncMaxOutputSpeedEffect(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/nbt/CompoundTag;Z)V",
                             shift = At.Shift.AFTER),
                    name = "hasProjection")
    private static boolean cursedfatebraintransplant$passivesStayProjectionOnly(boolean hasProjectionRaw,
                                                                                TickEvent.PlayerTickEvent event) {
        return DashSkills.hasProjectionSorcery(event.player);
    }

    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$switchAsProjection(ServerPlayer sp, byte action, float mx, float rx,
                                                                     float ry, CallbackInfo ci) {
        // Only action 5 is rerouted; every other action runs the original handler.
        if (action != 5) return;
        if (!ProjectionSorceryCompat.isBrainTransplantOutsideProjection(sp)) return;
        if (!ProjectionSorceryCompat.hasMaximumOutputBound(sp)) return;
        // The original handlePacket is re-run inside runAsProjection. The outer call is cancelled
        // only when runAsProjection returns true; otherwise the original body also runs.
        if (ProjectionSorceryCompat.runAsProjection(sp, () -> DashSkills.handlePacket(sp, action, mx, rx, ry))) {
            ci.cancel();
        }
    }
}
