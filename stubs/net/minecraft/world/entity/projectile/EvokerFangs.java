// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fangs waiting their warm-up, then gone (they bite nobody here). */
public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    @Nullable
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0F / (float) Math.PI));
        setPos(x, y, z);
    }

    @Nullable
    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        // No entity is hurt when the warm-up ends, unlike the game's fangs. They are only
        // discarded once the counter drops below -20, so warm-up 5 lasts 26 ticks.
        if (--warmupDelayTicks < -20 && !level().isClientSide) discard();
    }
}
