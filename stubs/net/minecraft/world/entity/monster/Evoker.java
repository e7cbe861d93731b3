// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The evoker, plain (its spells are not simulated). */
public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }
}
