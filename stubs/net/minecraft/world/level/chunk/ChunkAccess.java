// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.chunk;

/** A column of sections, the lowest first. */
public abstract class ChunkAccess {
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(int sectionCount) {
        this.sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }
}
