/*
 * Ends the player's own domain expansions, or makes the player lose the clash instead when the
 * player's DomainClashing flag is set. Closing gathers nearby domain entities that pass m_6084_,
 * are not clashing themselves, and whose CurrentDomainOwner string equals the player's UUID
 * string. Each one is then torn down in order: the two removal procedures, clearing DomainOpening,
 * burnout, stopping the music, and discarding the entity.
 */
package com.qualatro.braintransplant;

import cursedfate.entity.DomainExpansionEntityEntity;
import cursedfate.init.CursedfateModMobEffects;
import cursedfate.procedures.RemoveDomainNewProcedure;
import cursedfate.procedures.RemoveDomainRestProcedure;
import cursedfate.procedures.StopDomainMusicProcedure;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Closes the domains owned by the player. Targeting is
 * {@code CurrentDomainOwner} == the player's own UUID. A player who is
 * clashing loses the clash instead.
 */
public final class HostDomain {

	/**
	 * Passed as each of the three box dimensions around the player's position in both searches.
	 */
	private static final double SEARCH_SIZE = 104;

	private HostDomain() {
	}

	public static void closeOwnDomain(ServerPlayer player) {
		if (player.getPersistentData().m_128471_("DomainClashing")) {
			loseClash(player);
			return;
		}

		Level level = player.m_9236_();
		String playerUuid = player.m_20149_();
		List<DomainExpansionEntityEntity> ownDomains = level.m_6443_(DomainExpansionEntityEntity.class, AABB.m_165882_(player.m_20182_(), SEARCH_SIZE, SEARCH_SIZE, SEARCH_SIZE),
				domain -> domain.m_6084_() && !domain.getPersistentData().m_128471_("DomainClashing") && playerUuid.equals(domain.getPersistentData().m_128461_("CurrentDomainOwner")));

		// With no matching domain nothing happens, not even burnout; with several, every step
		// repeats per domain, so burnout is re-applied each time.
		for (DomainExpansionEntityEntity domain : ownDomains) {
			RemoveDomainNewProcedure.execute(level, player, domain.m_20185_(), domain.m_20186_(), domain.m_20189_());
			RemoveDomainRestProcedure.execute(level, player, domain.m_20185_(), domain.m_20186_(), domain.m_20189_());
			player.getPersistentData().m_128379_("DomainOpening", false);
			// Burnout lasts DomainAmountOfTime divided by 1.3, truncated: 260 gives 200 ticks and
			// 100 gives 76, always at amplifier 1.
			player.m_7292_(new MobEffectInstance(CursedfateModMobEffects.BURNOUT.get(), (int) (player.getPersistentData().m_128459_("DomainAmountOfTime") / 1.3), 1, false, false));
			StopDomainMusicProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), domain);
			// Removal comes last, after every step that reads this domain's position or passes the
			// entity itself.
			domain.m_146870_();
		}
	}

	/**
	 * Loses the clash: drops the player's domain damage to negative infinity and
	 * advances the clash timers of the nearest clashing domain.
	 */
	private static void loseClash(ServerPlayer player) {
		player.getPersistentData().m_128347_("DomainDamage", Double.NEGATIVE_INFINITY);

		// Only the nearest clashing domain, the one with the smallest m_20280_ to the player, has
		// its timers set; if none is in range, only DomainDamage changes.
		player.m_9236_().m_6443_(DomainExpansionEntityEntity.class, AABB.m_165882_(player.m_20182_(), SEARCH_SIZE, SEARCH_SIZE, SEARCH_SIZE),
						domain -> domain.m_6084_() && domain.getPersistentData().m_128471_("DomainClashing")).stream()
				.min(Comparator.comparingDouble(domain -> domain.m_20280_(player)))
				.ifPresent(domain -> {
					domain.getPersistentData().m_128347_("DomainClashingTick", 15);
					domain.getPersistentData().m_128347_("DomainTicking", 19);
				});
	}
}
