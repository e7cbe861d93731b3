package com.lorletia.stealindims.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The animated Top Evoker: a GeckoLib actor built on {@link OverworldWatcher} that plays the
 * clip named by the current skill. {@link TopEvokerFactory#create} uses it only when animations
 * are available and falls back to the plain {@link OverworldWatcher} otherwise.
 *
 * <p>This variant only adds an animation controller reading the already-synced {@link #skill()};
 * all behavior remains in the inherited class.
 */
public class TopEvokerAnimatable extends OverworldWatcher implements GeoEntity {
  private static final String CONTROLLER = "top_evoker_skills";
  /** Crossfade used when the skill clip changes. */
  private static final int TRANSITION_TICKS = 3;

  private static final Map<String, RawAnimation> CLIPS = new HashMap<>();

  private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

  public TopEvokerAnimatable(EntityType<? extends Evoker> entityType, Level level) {
    super(entityType, level);
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    controllers.add(new AnimationController<>(this, CONTROLLER, TRANSITION_TICKS, this::animate));
  }

  // Drive whichever skill clip the synced id currently names; the loop mode comes from the clip timing.
  private PlayState animate(AnimationState<TopEvokerAnimatable> state) {
    return state.setAndContinue(clip(skill().animation()));
  }

  private static RawAnimation clip(String name) {
    return CLIPS.computeIfAbsent(
        name,
        key -> switch (TopEvokerSkillTiming.clip(key).loop()) {
          case "loop" -> RawAnimation.begin().thenLoop(key);
          case "hold_on_last_frame" -> RawAnimation.begin().thenPlayAndHold(key);
          default -> RawAnimation.begin().thenPlay(key);
        });
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return this.cache;
  }
}
