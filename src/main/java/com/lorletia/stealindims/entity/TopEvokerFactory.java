package com.lorletia.stealindims.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Builds the Evoker boss actor, using the animated variant only when animations are available. */
public final class TopEvokerFactory {
  private TopEvokerFactory() {
  }

  public static OverworldWatcher create(EntityType<OverworldWatcher> entityType, Level level) {
    return GeoCompat.animationsAvailable()
        ? createAnimated(entityType, level)
        : new OverworldWatcher(entityType, level);
  }

  private static OverworldWatcher createAnimated(
      EntityType<OverworldWatcher> entityType, Level level) {
    return new TopEvokerAnimatable(entityType, level);
  }
}
