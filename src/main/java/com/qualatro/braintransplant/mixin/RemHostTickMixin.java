/*
 * Lets a player whose real technique is BrainTransplant run Rem's Human Shield and Oni Mode steps
 * while borrowing Rem's technique: the hook in onPlayerTick runs them just before the
 * isBlueOniTechnique call and then cancels the rest of that tick. The constructor hook publishes
 * this instance's Oni Mode check and ender through RemHostCompat, and both of them read the
 * shadowed oniModeActions map.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.MaximumOutputScope;
import com.qualatro.braintransplant.MechamaruHotbarSwap;
import com.qualatro.braintransplant.SecondaryTechniqueAbilities;
import com.qualatro.braintransplant.compat.RemHostCompat;

import cursedfate.network.CursedfateModVariables;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a BrainTransplant host borrows Rem's technique, runs Rem's Human Shield
 * and Oni Mode processing at the {@code isBlueOniTechnique} check of
 * {@code onPlayerTick}, then cancels the rest of that tick.
 */
@Pseudo
@Mixin(targets = "org.test.cf_rezero_rem.cursedfate.QualaTroEvents", remap = false)
public abstract class RemHostTickMixin {

	/**
	 * The target's per-player Oni Mode entries; a key present means that player is in Oni Mode,
	 * for both the check and the ender below.
	 */
	@Shadow
	@Final
	private Map<UUID, Object> oniModeActions;

	@Shadow
	@Final
	private Map<UUID, Set<Integer>> activeAbilityIds;

	/**
	 * Shadow bodies throw AssertionError because Mixin binds these declarations to the target's
	 * own methods, so the bodies never run.
	 */
	@Shadow
	private static boolean isBlueOniTechnique(CursedfateModVariables.PlayerVariables pv) {
		throw new AssertionError();
	}

	@Shadow
	private void processHumaShield(ServerPlayer sp, CursedfateModVariables.PlayerVariables pv) {
		throw new AssertionError();
	}

	@Shadow
	private void processOniMode(ServerPlayer sp, CursedfateModVariables.PlayerVariables pv) {
		throw new AssertionError();
	}

	@Shadow
	private void deactivateOniMode(ServerPlayer sp, double removeAfter) {
		throw new AssertionError();
	}

	/**
	 * Registers this instance's Oni Mode ender and Oni Mode check with
	 * {@link RemHostCompat}.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void cursedfatebraintransplant$registerOniModeEnder(CallbackInfo ci) {
		// These method references are bound to this instance, so calls through RemHostCompat read
		// and change this instance's oniModeActions.
		RemHostCompat.register(this::cursedfatebraintransplant$endOniMode,
				this::cursedfatebraintransplant$isOniModeActive);
	}

	/** Whether the player is currently in Oni Mode. */
	@Unique
	private boolean cursedfatebraintransplant$isOniModeActive(ServerPlayer player) {
		return oniModeActions.containsKey(player.m_20148_());
	}

	/** Ends Oni Mode if it is active; returns whether it was. */
	@Unique
	private boolean cursedfatebraintransplant$endOniMode(ServerPlayer player, double removeAfter) {
		// Returns false without calling deactivateOniMode when the player has no entry, so a
		// caller can tell whether anything was ended.
		if (!oniModeActions.containsKey(player.m_20148_()))
			return false;
		deactivateOniMode(player, removeAfter);
		return true;
	}

	/**
	 * Injected just before onPlayerTick calls isBlueOniTechnique; returning without cancelling
	 * lets the original tick continue unchanged.
	 */
	@Inject(method = "onPlayerTick", at = @At(value = "INVOKE", target = "Lorg/test/cf_rezero_rem/cursedfate/QualaTroEvents;isBlueOniTechnique(Lcursedfate/network/CursedfateModVariables$PlayerVariables;)Z"), cancellable = true)
	private void cursedfatebraintransplant$keepRemRunningForHost(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
		if (!(event.player instanceof ServerPlayer sp))
			return;
		CursedfateModVariables.PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// A player whose variables already pass isBlueOniTechnique is left to the original code,
		// which handles them itself.
		if (pv == null || isBlueOniTechnique(pv))
			return;
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(sp)))
			return;
		String remTechnique = RemHostCompat.techniqueName();
		if (remTechnique.isEmpty() || !cursedfatebraintransplant$borrows(sp, remTechnique))
			return;

		// Captured before processing so MaximumOutputScope can compare the Maximum Output flag
		// before and after Rem's steps.
		boolean moBefore = pv.MaximumOutput;
		processHumaShield(sp, pv);
		processOniMode(sp, pv);
		// The Oni Mode flag passed here is read after processOniMode, so it reflects an Oni Mode
		// that started or ended this tick.
		MaximumOutputScope.afterRemOniTick(sp, pv, remTechnique, moBefore,
				oniModeActions.containsKey(sp.m_20148_()));
		// Forget the tracked ability ids once no ability key is held.
		if (!SecondaryTechniqueAbilities.isAnyAbilityKeyHeld(pv))
			activeAbilityIds.remove(sp.m_20148_());
		// Cancelling returns from onPlayerTick, so the isBlueOniTechnique check and everything
		// after it are skipped for this host tick.
		ci.cancel();
	}

	/** Whether the host currently borrows the given technique, outside Mechamaru. */
	@Unique
	private static boolean cursedfatebraintransplant$borrows(ServerPlayer player, String technique) {
		if (MechamaruHotbarSwap.isActive(player))
			return false;
		if (technique.equals(BrainTransplantPlayerState.getUnlockedTechnique(player)))
			return true;
		// Locked slots 1 to 5 count only with a non-zero ability id; for example, slot 3 naming
		// the technique but holding ability 0 is ignored.
		for (int slot = 1; slot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; slot++)
			if (0 != BrainTransplantPlayerState.getLockedAbility(player, slot)
					&& technique.equals(BrainTransplantPlayerState.getLockedAbilityTechnique(player, slot)))
				return true;
		return technique.equals(BrainTransplantPlayerState.getActiveCopyTechnique(player));
	}
}
