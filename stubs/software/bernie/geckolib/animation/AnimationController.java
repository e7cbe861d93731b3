// Stand-in for the host (GeckoLib): not the real class.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Keeps the clip chain its handler picks; plays nothing. */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentRawAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** Host-side: the crossfade length given to the ctor. */
    public int getTransitionLength() {
        return transitionLength;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentRawAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    /** Host-side: one animation frame — asks the handler which clip to play and returns its answer. */
    public PlayState process(boolean isMoving) {
        return stateHandler.handle(new AnimationState<>(animatable, 0F, 0F, 0F, isMoving).withController(this));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
