package com.lorletia.stealindims.entity;

/**
 * A Top Evoker combat action. Every animation here is a clip in
 * {@link TopEvokerSkillTiming}'s copy of the animation file; a clip that is missing there
 * fails with an {@link IllegalStateException} when its timing is read.
 *
 * <p>{@code release} selects the launch instant on the clip itself (see
 * {@link TopEvokerSkillTiming.Selector}); it is null for skills without a release frame.
 */
public enum TopEvokerSkill {
    INTRO("01_开战_翻书回首转身", null),
    IDLE("00_威严待机", null),
    CROSSBOW("02_弩箭大师_五弩依次三重射击", null),
    RING("03_圆形尖刺_环形召唤", TopEvokerSkillTiming.minOf("arm_right", "rotation", 2)),
    LINE("04_直线尖刺_前指递进", TopEvokerSkillTiming.afterTroughOf("arm_right", "rotation", 0)),
    VEX("05_恼鬼释放_召唤施法", TopEvokerSkillTiming.minOf("arm_left", "rotation", 0)),
    CHARGE_WINDUP("06_斗士冲撞_前摇", null),
    CHARGE("07_斗士冲撞_冲撞期间", null),
    CHARGE_RECOVER("08_斗士冲撞_后摇", null);

    private final String animation;
    private final TopEvokerSkillTiming.Selector release;

    TopEvokerSkill(String animation, TopEvokerSkillTiming.Selector release) {
        this.animation = animation;
        this.release = release;
    }

    public String animation() {
        return animation;
    }

    public boolean loops() {
        return "loop".equals(TopEvokerSkillTiming.clip(animation).loop());
    }

    public int lengthTicks() {
        return TopEvokerSkillTiming.lengthTicks(animation);
    }

    /** Launch instant on the clip; only meaningful when {@link #hasRelease()}. */
    public int releaseTicks() {
        if (release == null) {
            throw new IllegalStateException(name() + " has no release frame");
        }
        return TopEvokerSkillTiming.releaseTicks(animation, release);
    }

    public boolean hasRelease() {
        return release != null;
    }
}
