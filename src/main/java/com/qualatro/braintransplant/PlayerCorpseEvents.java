/*
 * When a player dies to another player whose real technique is BrainTransplant, spawns a
 * BrainTransplantCorpseEntity where the victim stood, unless the victim has no technique or is a
 * BrainTransplant user too. The corpse records the victim's id, name, model customisation byte and
 * technique, and also a projection style when the Naoya addon supplies one. The handler runs at
 * lowest priority and does nothing while the corpse mod is active.
 */
package com.qualatro.braintransplant;

import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryStyle;

import java.lang.reflect.Field;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Spawns a Brain Transplant corpse when a Brain Transplant user kills a player with another technique, unless the
 * corpse mod is active.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public class PlayerCorpseEvents {
	/**
	 * The player's model customisation data accessor, copied onto the corpse.
	 */
	private static final Field DATA_PLAYER_MODE_CUSTOMISATION_FIELD =
			ObfuscationReflectionHelper.findField(Player.class, "f_36089_");

	@SuppressWarnings("unchecked")
	private static byte readModelCustomization(Player player) {
		try {
			// The field is static, so it is read with a null instance; its value is the accessor
			// for the byte in the player's entity data, and a reflection failure surfaces as a
			// RuntimeException.
			EntityDataAccessor<Byte> accessor = (EntityDataAccessor<Byte>) DATA_PLAYER_MODE_CUSTOMISATION_FIELD.get(null);
			return player.m_20088_().m_135370_(accessor);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		if (OptionalCompat.active(OptionalCompat.CORPSE)) {
			return;
		}
		if (!(event.getEntity() instanceof Player victim)) {
			return;
		}
		// Only a player attacker continues; any other source spawns no corpse.
		if (!(event.getSource().m_7639_() instanceof Player attacker)) {
			return;
		}
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(attacker))) {
			return;
		}

		String technique = BrainTransplantDisguise.realTechnique(victim);
		// Victims with no technique, or with BrainTransplant themselves, leave no corpse.
		if (BrainTransplantAddon.isNoTechnique(technique) || BrainTransplantAddon.TECHNIQUE_NAME.equals(technique)) {
			return;
		}

		// Corpses spawn only when the victim's level is a ServerLevel.
		if (victim.m_9236_() instanceof ServerLevel level) {
			BrainTransplantCorpseEntity corpse = new BrainTransplantCorpseEntity(ModEntities.CORPSE.get(), level);
			corpse.setOwnerId(victim.m_20148_());
			corpse.setOwnerName(victim.m_36316_().getName());
			corpse.setModelCustomization(readModelCustomization(victim));
			corpse.setTechnique(technique);
			// Read through the optional Naoya addon bridge; null when it is absent.
			ProjectionSorceryStyle projectionStyle =
					OptionalCompat.call(OptionalCompat.NAOYA_ADDON,
							() -> ProjectionSorceryCompat.readStyle(victim),
							null);
			if (projectionStyle != null) {
				corpse.setProjectionStyle(projectionStyle);
			}
			// Placed at the victim's coordinates and facing, with the last angle fixed at 0.
			corpse.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), 0f);
			level.m_7967_(corpse);
		}
	}
}
