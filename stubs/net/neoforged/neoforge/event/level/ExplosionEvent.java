// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    /** Host-side constructor (the real one also takes the Explosion, which the stand-in does not model). */
    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** After the explosion computed what it hits; both lists are live and may be changed. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> affectedEntities;

        public Detonate(Level level, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
            super(level);
            this.affectedBlocks = affectedBlocks;
            this.affectedEntities = affectedEntities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
