// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level) {
        super(level.getMaxSection() - level.getMinSection());
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
