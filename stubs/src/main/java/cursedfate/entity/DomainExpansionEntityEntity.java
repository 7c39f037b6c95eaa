// Stand-in for the base mod's domain expansion: a still entity that strikes everyone inside but its owner, then closes with burnout.
package cursedfate.entity;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.procedures.CursedfateAbilities;
import cursedfate.procedures.RemoveDomainNewProcedure;
import cursedfate.procedures.RemoveDomainRestProcedure;
import cursedfate.procedures.StopDomainMusicProcedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class DomainExpansionEntityEntity extends Mob {
    public static final double RADIUS = 12;

    public DomainExpansionEntityEntity(EntityType<DomainExpansionEntityEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (level.m_5776_() || !m_6084_())
            return;
        CompoundTag data = getPersistentData();
        Player owner = owner();
        double age = data.m_128459_("DomainTicks") + 1;
        data.m_128347_("DomainTicks", age);
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        double duration = owner.getPersistentData().m_128459_("DomainAmountOfTime");
        if (!data.m_128471_("DomainClashing") && (int) age % 20 == 0)
            for (LivingEntity inside : level.m_6443_(LivingEntity.class, AABB.m_165882_(m_20182_(), RADIUS * 2, RADIUS * 2, RADIUS * 2),
                    e -> e != owner && e != this && e.m_6084_())) {
                inside.getPersistentData().m_128359_("InDomainOf", owner.m_20149_());
                CursedfateAbilities.hit(owner, inside, data.m_128459_("DomainDamage"));
            }
        if (age >= duration)
            close(owner);
    }

    /** The domain ends: its hold on those inside goes, the owner burns out for the domain's time / 1.3. */
    private void close(Player owner) {
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        RemoveDomainNewProcedure.execute(m_9236_(), owner, x, y, z);
        RemoveDomainRestProcedure.execute(m_9236_(), owner, x, y, z);
        owner.getPersistentData().m_128379_("DomainOpening", false);
        owner.m_7292_(new MobEffectInstance(CursedfateModMobEffects.BURNOUT.get(),
                (int) (owner.getPersistentData().m_128459_("DomainAmountOfTime") / 1.3), 1, false, false));
        StopDomainMusicProcedure.execute(m_9236_(), x, y, z, this);
        m_146870_();
    }

    private Player owner() {
        String uuid = getPersistentData().m_128461_("CurrentDomainOwner");
        for (Player player : m_9236_().m_6907_())
            if (player.m_20149_().equals(uuid))
                return player;
        return null;
    }
}
