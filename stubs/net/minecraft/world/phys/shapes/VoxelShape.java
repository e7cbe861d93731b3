// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** One box (or none), in block-local coordinates. */
public class VoxelShape {
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public double min(Direction.Axis axis) {
        return box == null ? Double.POSITIVE_INFINITY : axis.choose(box.minX, box.minY, box.minZ);
    }

    public double max(Direction.Axis axis) {
        return box == null ? Double.NEGATIVE_INFINITY : axis.choose(box.maxX, box.maxY, box.maxZ);
    }

    public AABB bounds() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return box;
    }
}
