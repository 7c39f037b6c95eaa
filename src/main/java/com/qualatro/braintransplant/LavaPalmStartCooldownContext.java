/*
 * Per-thread marker: begin stores the caster and end clears it, so checks made between the two
 * calls on the same thread see it.
 */
package com.qualatro.braintransplant;

import net.minecraft.world.entity.Entity;

/**
 * Marks, for the current thread, the entity whose Lava Palm start cooldown is
 * being applied.
 */
public final class LavaPalmStartCooldownContext {

	private static final ThreadLocal<Entity> CASTER = new ThreadLocal<>();

	private LavaPalmStartCooldownContext() {
	}

	public static void begin(Entity caster) {
		CASTER.set(caster);
	}

	public static void end() {
		CASTER.remove();
	}

	public static boolean isCaster(Entity entity) {
		// Identity comparison; null never matches.
		return entity != null && CASTER.get() == entity;
	}
}
