// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** No pathfinding: keeps where the mob was last sent. */
public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private BlockPos targetPos;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetPos = BlockPos.containing(x, y, z);
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    public void stop() { targetPos = null; }

    public boolean isDone() { return targetPos == null; }

    @Nullable
    public BlockPos getTargetPos() { return targetPos; }
}
