package com.lorletia.stealindims.raid;

import net.minecraft.core.BlockPos;

/**
 * A rectangular room of a raid layout at one floor layer. The bounds include the walls, which
 * neighbouring rooms share.
 */
public record RaidRoom(int minX, int minZ, int maxX, int maxZ, int layer) {

    public int width() {
        return maxX - minX + 1;
    }

    public int depth() {
        return maxZ - minZ + 1;
    }

    public int area() {
        return width() * depth();
    }

    public RaidRoom withLayer(int newLayer) {
        return new RaidRoom(minX, minZ, maxX, maxZ, newLayer);
    }

    /** Floor-level centre of the room. */
    public BlockPos center() {
        return new BlockPos((minX + maxX) / 2, layer, (minZ + maxZ) / 2);
    }

    /** Inside the room, walls included. */
    public boolean contains(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /** Strictly inside the walls. */
    public boolean containsInterior(int x, int z) {
        return x > minX && x < maxX && z > minZ && z < maxZ;
    }
}
