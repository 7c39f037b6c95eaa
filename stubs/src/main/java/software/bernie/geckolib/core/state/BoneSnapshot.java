// Stand-in for GeckoLib's BoneSnapshot: a saved copy of a bone's rotation.
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class BoneSnapshot {
    private final float rotX, rotY, rotZ;

    public BoneSnapshot(CoreGeoBone bone) {
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
    }

    public void applyTo(CoreGeoBone bone) {
        bone.setRotX(rotX);
        bone.setRotY(rotY);
        bone.setRotZ(rotZ);
    }
}
