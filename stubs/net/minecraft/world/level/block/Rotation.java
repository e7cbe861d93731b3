// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    /** Turns a horizontal direction clockwise by this rotation; vertical ones stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        for (int i = 0; i < ordinal(); i++) {
            direction = direction.getClockWise();
        }
        return direction;
    }
}
