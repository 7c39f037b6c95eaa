// Stand-in base of the base mod's GeckoLib bosses: a mob with a texture name (saved) and an animation cache.
package cursedfate.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class CursedfateBoss extends Mob implements GeoEntity {
    /** Set on the server to play a one-off animation (an attack); the procedure controller plays it. */
    public static final String ANIMATION_KEY = "cursedfate_animation";
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String kind;
    private String texture;
    private final float attackDamage;

    protected CursedfateBoss(EntityType<? extends Mob> type, Level level, String kind, float attackDamage) {
        super(type, level);
        this.kind = kind;
        this.texture = kind;
        this.attackDamage = attackDamage;
    }

    /** The entity type's registry path, which also names its model and animation files. */
    public String kind() {
        return kind;
    }

    /** A boss fights back: whoever hurts it becomes its target. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this && !m_21525_())
            m_6710_(attacker);
        return hurt;
    }

    /** Chases its target and strikes it every two seconds when within reach. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = m_5448_();
        if (m_9236_().m_5776_() || m_21525_() || !m_6084_() || target == null)
            return;
        if (!target.m_6084_() || target.m_9236_() != m_9236_() || target.m_20280_(this) > 32 * 32) {
            m_6710_(null);
            return;
        }
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance > 2)
            m_6478_(MoverType.SELF, new Vec3(dx / distance * 0.3, 0, dz / distance * 0.3));
        else if (f_19797_ % 40 == 0)
            target.m_6469_(m_269291_().m_269333_(this), attackDamage);
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Texture", texture);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Texture"))
            texture = tag.m_128461_("Texture");
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    PlayState walkOrIdle(AnimationState<?> event) {
        return event.setAndContinue(RawAnimation.begin().thenLoop(event.isMoving() ? "walk" : "idle"));
    }

    PlayState procedureAnimation(AnimationState<?> event) {
        String animation = getPersistentData().m_128461_(ANIMATION_KEY);
        if (animation.isEmpty())
            return PlayState.STOP;
        return event.setAndContinue(RawAnimation.begin().thenPlay(animation));
    }
}
