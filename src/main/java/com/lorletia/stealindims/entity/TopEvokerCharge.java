/*
 * Decides from squared distances and a cooldown when a melee charge may start and whether it
 * lands, and holds its timing, speed, facing and hit-sound constants.
 */
package com.lorletia.stealindims.entity;

/** Pure melee-charge timing/range rules. */
public final class TopEvokerCharge {
  public static final int GOAL_PRIORITY = 1;
  public static final int CHARGE_TICKS = 40;
  /** Prevents back-to-back charges. */
  public static final int CHARGE_COOLDOWN = 70;
  public static final double MIN_DISTANCE_SQR = 3.0D * 3.0D;
  public static final double MAX_DISTANCE_SQR = 14.0D * 14.0D;
  /**
   * This value is already a squared distance, so hits reach under about 2.45 blocks.
   */
  public static final double HIT_DISTANCE_SQR = 6.0D;
  public static final double NAVIGATION_SPEED = 2.0D;
  public static final float LOOK_SPEED = 30.0F;
  public static final float HIT_SOUND_VOLUME = 1.0F;
  public static final float HIT_SOUND_PITCH = 1.0F;

  private TopEvokerCharge() {
  }

  public static boolean withinWindow(double distanceSqr) {
    // Both bounds are exclusive, so a squared distance of exactly 9.0 or 196.0 fails.
    return distanceSqr > MIN_DISTANCE_SQR && distanceSqr < MAX_DISTANCE_SQR;
  }

  public static boolean canTrigger(
      double distanceSqr, boolean hasLivingTarget, boolean onGround, int cooldownTicks) {
    // Any cooldown of zero or below counts as ready.
    return hasLivingTarget && onGround && cooldownTicks <= 0 && withinWindow(distanceSqr);
  }

  public static boolean hits(double distanceSqr) {
    return distanceSqr < HIT_DISTANCE_SQR;
  }
}
