// Stand-in for GeckoLib's AnimationState: what a predicate sees for one render of one animatable.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
    private final float limbSwing;
    private final float limbSwingAmount;
    private final boolean isMoving;
    protected AnimationController<T> controller;

    /**
     * The animatable and partialTick arguments are dropped here, while GeckoLib's AnimationState
     * keeps both for getAnimatable and getPartialTick.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.isMoving = isMoving;
    }

    public float getLimbSwing() { return limbSwing; }

    public float getLimbSwingAmount() { return limbSwingAmount; }

    public boolean isMoving() { return isMoving; }

    public AnimationController<T> getController() { return controller; }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
