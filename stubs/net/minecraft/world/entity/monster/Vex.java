// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A plain vex: owner, bound origin, and a limited life after which it is gone. */
public class Vex extends Monster {
    @Nullable
    private Mob owner;
    @Nullable
    private BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    @Override
    public void tick() {
        super.tick();
        if (hasLimitedLife && --limitedLifeTicks <= 0 && !level().isClientSide) discard();
    }

    @Nullable
    public Mob getOwner() { return owner; }

    public void setOwner(Mob owner) { this.owner = owner; }

    public void setBoundOrigin(@Nullable BlockPos boundOrigin) { this.boundOrigin = boundOrigin; }

    public void setLimitedLife(int ticks) {
        this.hasLimitedLife = true;
        this.limitedLifeTicks = ticks;
    }
}
