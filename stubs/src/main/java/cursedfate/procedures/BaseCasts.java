// Stand-in helper of the base mod's cast procedures: targets around the caster, knockback, toggles of the cast slot.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BaseCasts {
	private BaseCasts() {
	}

	static List<LivingEntity> around(Entity caster, double radius) {
		return caster.m_9236_().m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(radius),
				e -> e != caster && e.m_6084_());
	}

	/** Horizontal look direction {x, z} from the caster's yaw. */
	static double[] look(Entity e) {
		double yaw = Math.toRadians(e.m_146908_());
		return new double[]{-Math.sin(yaw), Math.cos(yaw)};
	}

	/** Living entities within radius on the side the caster faces. */
	static List<LivingEntity> inFront(Entity caster, double radius) {
		double[] l = look(caster);
		return around(caster, radius).stream()
				.filter(e -> (e.m_20185_() - caster.m_20185_()) * l[0] + (e.m_20189_() - caster.m_20189_()) * l[1] >= 0).toList();
	}

	static LivingEntity nearestInFront(Entity caster, double radius) {
		LivingEntity best = null;
		for (LivingEntity e : inFront(caster, radius))
			if (best == null || e.m_20280_(caster) < best.m_20280_(caster))
				best = e;
		return best;
	}

	/** Sets the target's motion away from the caster (towards it for a negative strength). */
	static void push(Entity caster, Entity target, double strength, double up) {
		double dx = target.m_20185_() - caster.m_20185_(), dz = target.m_20189_() - caster.m_20189_();
		double len = Math.sqrt(dx * dx + dz * dz);
		if (len < 1.0E-6) {
			double[] l = look(caster);
			dx = l[0];
			dz = l[1];
			len = 1;
		}
		target.m_20334_(dx / len * strength, up, dz / len * strength);
	}

	/** Turns the cast slot's toggle on (showing AbilityToCast) or off. */
	static void toggle(Entity entity, PlayerVariables pv, int slot, boolean on) {
		if (slot >= 1 && slot <= 22) {
			BaseSlots.set(pv, "toggledability" + slot, on);
			BaseSlots.set(pv, "AbilityToggleNum" + slot, on ? pv.AbilityToCast : 0.0);
		}
		pv.syncPlayerVariables(entity);
	}

	static int held(PlayerVariables pv) {
		return (int) pv.AbilityNumHeld;
	}

	/** The toggled slot holding ability id, else the held slot. */
	static int toggledSlotOf(PlayerVariables pv, double id) {
		for (int slot = 1; slot <= 22; slot++)
			if (BaseSlots.toggledAt(pv, slot) && (BaseSlots.num(pv, slot) == id || (Double) BaseSlots.get(pv, "AbilityToggleNum" + slot) == id))
				return slot;
		return held(pv);
	}

	static void tell(Entity entity, String text) {
		if (entity instanceof Player player)
			player.m_5661_(Component.m_237113_(text), true);
	}
}
