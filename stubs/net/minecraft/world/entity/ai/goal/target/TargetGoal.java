// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Keeps the mob's target while it lives in the same level within follow range. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    @Nullable
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob) {
        this.mob = mob;
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && target != mob && target.isAlive() && !target.isSpectator()
                && target.level() == mob.level() && mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance();
    }

    /**
     * Unlike the game's TargetGoal, there is no team, line-of-sight or invulnerable-player check,
     * only life, spectator state, level and follow range.
     */
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget() != null ? mob.getTarget() : targetMob;
        return canAttack(target);
    }

    @Override
    public void start() { mob.setTarget(targetMob); }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
