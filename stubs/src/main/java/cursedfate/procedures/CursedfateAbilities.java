// Stand-in helper of the base mod's technique abilities: hits, toggles (incl. Maximum Output, Simple Domain) and domain expansions.
package cursedfate.procedures;

import cursedfate.CursedfateTechniques;
import cursedfate.CursedfateTechniques.Ability;
import cursedfate.entity.DomainExpansionEntityEntity;
import cursedfate.init.CursedfateModEntities;
import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class CursedfateAbilities {
	public static final double DOMAIN_TICKS = 260;

	private CursedfateAbilities() {
	}

	/** Casts (or, for a toggled slot, ends) the ability in AbilityToCast from the technique table. */
	public static void perform(LevelAccessor world, double x, double y, double z, Entity entity, PlayerVariables pv) {
		Ability a = CursedfateTechniques.ability(pv.AbilityToCast, pv.Technique);
		if (a == null || world.m_5776_())
			return;
		int slot = (int) pv.AbilityNumHeld;
		switch (a.kind()) {
			case HIT -> {
				LivingEntity target = BaseCasts.nearestInFront(entity, 8);
				if (target != null)
					hit(entity, target, a.damage());
				BaseCasts.tell(entity, a.name() + (target == null ? " missed" : " hit " + target.m_7755_().getString()));
				AbilityCooldownSetProcedure.execute(world, entity, a.cooldown());
			}
			case TOGGLE, MAX_OUTPUT, SIMPLE_DOMAIN -> {
				boolean on = !(slot >= 1 && slot <= 22 && PlayerVariables.flag(pv, "toggledability" + slot));
				if (slot >= 1 && slot <= 22) {
					PlayerVariables.set(pv, "toggledability" + slot, on);
					PlayerVariables.set(pv, "AbilityToggleNum" + slot, on ? a.id() : 0);
				}
				if (a.kind() == CursedfateTechniques.Kind.MAX_OUTPUT)
					pv.MaximumOutput = on;
				if (a.kind() == CursedfateTechniques.Kind.SIMPLE_DOMAIN)
					setSimpleDomain(entity, pv, on);
				BaseCasts.tell(entity, a.name() + (on ? " on" : " off"));
				if (on)
					pv.syncPlayerVariables(entity);
				else
					AbilityCooldownSetProcedure.execute(world, entity, a.cooldown());
			}
			case DOMAIN -> {
				openDomain(entity, a);
				AbilityCooldownSetProcedure.execute(world, entity, a.cooldown());
			}
			case COPY -> {
			}
		}
	}

	/** Damage scaled by the caster's registered damage multiplier. */
	public static void hit(Entity caster, Entity target, double damage) {
		float amount = (float) (damage * DamageValuesRegisterProcedure.multiplier(caster));
		if (caster instanceof Player player)
			target.m_6469_(caster.m_269291_().m_269075_(player), amount);
		else if (caster instanceof LivingEntity living)
			target.m_6469_(caster.m_269291_().m_269333_(living), amount);
	}

	public static void setSimpleDomain(Entity entity, PlayerVariables pv, boolean on) {
		pv.SimpleDomain = on;
		pv.SimpleDomainTry = on;
		if (entity instanceof LivingEntity living) {
			if (on)
				living.m_7292_(new MobEffectInstance(CursedfateModMobEffects.SIMPLE_DOMAIN.get(), 20 * 60, 0, false, false));
			else
				living.m_21195_(CursedfateModMobEffects.SIMPLE_DOMAIN.get());
		}
	}

	private static void openDomain(Entity owner, Ability a) {
		Level level = owner.m_9236_();
		DomainExpansionEntityEntity domain = CursedfateModEntities.DOMAIN_EXPANSION_ENTITY.get().m_20615_(level);
		if (domain == null)
			return;
		domain.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 0);
		CompoundTag data = domain.getPersistentData();
		data.m_128359_("CurrentDomainOwner", owner.m_20149_());
		data.m_128359_("DomainName", a.name());
		data.m_128347_("DomainDamage", a.damage());
		data.m_128379_("DomainMusicPlaying", true);
		CompoundTag ownerData = owner.getPersistentData();
		ownerData.m_128379_("DomainOpening", true);
		ownerData.m_128347_("DomainAmountOfTime", DOMAIN_TICKS);
		ownerData.m_128347_("DomainDamage", a.damage());
		level.m_7967_(domain);
		BaseCasts.tell(owner, "Domain Expansion: " + a.name());
	}
}
