// Stand-in for GeckoLib's AnimationController: asks its predicate each frame which animation to play, or stops.
package software.bernie.geckolib.core.animation;

import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected RawAnimation currentRawAnimation;
    protected State animationState = State.STOPPED;
    protected int processCount;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public AnimationController(T animatable, AnimationStateHandler<T> handler) {
        this(animatable, "base_controller", 0, handler);
    }

    public String getName() { return name; }

    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    public State getAnimationState() { return animationState; }

    /** How many times process has run (a renderer compares it to see whether this frame processed). */
    public int processCount() { return processCount; }

    public void setAnimation(RawAnimation animation) {
        if (animation == null) { stop(); return; }
        // GeckoLib switches any new animation to TRANSITIONING and queues its stages, whereas this
        // stub skips the transition when transitionLength is zero.
        if (!animation.equals(currentRawAnimation)) animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
        else if (animationState == State.STOPPED) animationState = State.RUNNING;
        currentRawAnimation = animation;
    }

    public void stop() {
        animationState = State.STOPPED;
    }

    public void process(CoreGeoModel<T> model, AnimationState<T> state, Map<String, CoreGeoBone> bones,
            Map<String, BoneSnapshot> snapshots, double seconds, boolean crashWhenCantFindBone) {
        processCount++;
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) {
            stop();
            for (CoreGeoBone bone : bones.values()) {
                BoneSnapshot initial = snapshots.get(bone.getName());
                if (initial != null) initial.applyTo(bone);
            }
            return;
        }
        // No keyframes are played here, and a transition ends at the first process call, whereas
        // GeckoLib blends bones over transitionLength ticks.
        if (animationState == State.TRANSITIONING) animationState = State.RUNNING;
    }
}
