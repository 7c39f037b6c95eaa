// Stand-in for the base mod's ShinjukuShowdownGojoaEntity (the Shinjuku showdown Gojo boss): a GeckoLib mob with movement and procedure animations.
package cursedfate.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

public class ShinjukuShowdownGojoaEntity extends CursedfateBoss {
    public ShinjukuShowdownGojoaEntity(EntityType<ShinjukuShowdownGojoaEntity> type, Level level) {
        super(type, level, "shinjuku_showdown_gojoa", 4F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 4, this::movementPredicate));
        controllers.add(new AnimationController<>(this, "procedure", 4, this::procedurePredicate));
    }

    private PlayState movementPredicate(AnimationState<ShinjukuShowdownGojoaEntity> event) {
        return walkOrIdle(event);
    }

    private PlayState procedurePredicate(AnimationState<ShinjukuShowdownGojoaEntity> event) {
        return procedureAnimation(event);
    }
}
