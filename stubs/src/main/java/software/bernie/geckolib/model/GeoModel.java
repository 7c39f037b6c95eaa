// Stand-in for GeckoLib's GeoModel: names an animatable's geometry, texture and animation files and drives its controllers.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.state.BoneSnapshot;

public abstract class GeoModel<T extends GeoAnimatable> implements CoreGeoModel<T> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();
    private final Map<String, BoneSnapshot> snapshots = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    @Override
    public Optional<? extends CoreGeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    /** Runs every controller of the instance for this frame. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double seconds = animatable.getTick(animatable) / 20.0;
        // Every call processes each controller directly; GeckoLib's GeoModel skips re-renders of
        // the same frame, ticks through its AnimationProcessor, then calls setCustomAnimations,
        // which this stub never does.
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
            controller.process(this, state, bones, snapshots, seconds, false);
    }
}
