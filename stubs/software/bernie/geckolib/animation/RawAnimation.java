// Stand-in for the host (GeckoLib): not the real class.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** The chain of clips to play, in order. */
public final class RawAnimation {
    /** One clip; loopType is "play_once", "loop" or "hold_on_last_frame" (a string here, an interface in GeckoLib). */
    public record Stage(String animationName, String loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, "play_once");
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, "loop");
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, "hold_on_last_frame");
    }

    private RawAnimation then(String animationName, String loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
