/*
 * Hooks the start of the cooldown reset command procedure so HijackCooldown is cleared for the
 * entity read from its "name" argument before the original reset runs.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HijackCooldown;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.procedures.ResetCooldownProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the hijack cooldown of the player named by the cooldown reset command.
 */
@Mixin(value = ResetCooldownProcedure.class, remap = false)
public class ResetCooldownProcedureHijackMixin {
	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedfatebraintransplant$clearHijackCooldown(CommandContext<CommandSourceStack> arguments,
			CallbackInfo ci) {
		try {
			// CommandSyntaxException and IllegalArgumentException from reading the argument are
			// swallowed, so a bad or absent target skips only the hijack clear while the original
			// procedure still runs.
			HijackCooldown.clear(EntityArgument.m_91452_(arguments, "name"));
		} catch (CommandSyntaxException | IllegalArgumentException ignored) {
		}
	}
}
