// Stand-in for the base mod's YujiItadoriEntity (the Yuji Itadori boss): a GeckoLib mob with movement and procedure animations.
package cursedfate.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

public class YujiItadoriEntity extends CursedfateBoss {
    public YujiItadoriEntity(EntityType<YujiItadoriEntity> type, Level level) {
        super(type, level, "yuji_itadori", 3F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 4, this::movementPredicate));
        controllers.add(new AnimationController<>(this, "procedure", 4, this::procedurePredicate));
    }

    private PlayState movementPredicate(AnimationState<YujiItadoriEntity> event) {
        return walkOrIdle(event);
    }

    private PlayState procedurePredicate(AnimationState<YujiItadoriEntity> event) {
        return procedureAnimation(event);
    }
}
