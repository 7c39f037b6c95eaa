// Stand-in game: the optional mods' boss mobs share this base, a GeckoLib mob with a synced, saved skin texture that fights whoever hurts it.
package standin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class GeoBossMob extends Mob implements GeoEntity {
    private static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.m_135353_(GeoBossMob.class, EntityDataSerializers.f_135030_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String kind;
    private final float attackDamage;

    protected GeoBossMob(EntityType<? extends Mob> type, Level level, String kind, float attackDamage) {
        super(type, level);
        this.kind = kind;
        this.attackDamage = attackDamage;
        setTexture(kind);
    }

    /** Names the model, animation and default texture files. */
    public String kind() { return kind; }

    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(TEXTURE, "");
    }

    public String getTexture() { return f_19804_.m_135370_(TEXTURE); }

    public void setTexture(String texture) { f_19804_.m_135381_(TEXTURE, texture); }

    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this && !m_21525_()) m_6710_(attacker);
        return hurt;
    }

    /** Walks at its target and strikes it every two seconds within reach. */
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = m_5448_();
        if (m_9236_().m_5776_() || m_21525_() || !m_6084_() || target == null) return;
        if (!target.m_6084_() || target.m_20280_(this) > 32 * 32) {
            m_6710_(null);
            return;
        }
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_(), d = Math.sqrt(dx * dx + dz * dz);
        if (d > 2) m_6478_(MoverType.SELF, new Vec3(dx / d * 0.3, 0, dz / d * 0.3));
        else if (f_19797_ % 40 == 0) target.m_6469_(m_269291_().m_269333_(this), attackDamage);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Texture", getTexture());
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Texture")) setTexture(tag.m_128461_("Texture"));
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 4,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop(state.isMoving() ? "walk" : "idle"))));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
