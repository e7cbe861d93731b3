// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Swims up in water; there is no water simulation here, so it never runs. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() { return false; }
}
