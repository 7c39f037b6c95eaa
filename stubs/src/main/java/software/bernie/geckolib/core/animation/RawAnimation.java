// Stand-in for GeckoLib's RawAnimation: an ordered list of named animation stages (play once, loop, hold).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(animation);
        return this;
    }

    public RawAnimation thenLoop(String animation) {
        // Marks a loop by a name suffix, where GeckoLib stores a Stage with loop type LOOP.
        stages.add(animation + " (loop)");
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return String.join(" then ", stages);
    }
}
