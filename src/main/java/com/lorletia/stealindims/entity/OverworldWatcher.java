/*
 * Server-side boss logic for an Evoker-based entity. Each AI step advances a synced skill id
 * through a small state machine: it starts in INTRO, returns to IDLE between casts, and branches
 * to a crossbow volley, a fang ring, a fang line, a vex summon or a three-stage charge. setSkill
 * is the single transition point and resets the per-state counters the tick methods share, so each
 * state times itself from its own stateTicks. Timings and charge tuning come from TopEvokerSkill,
 * TopEvokerSkillTiming and TopEvokerCharge, and a boss bar mirrors health to the players who can
 * see the entity. The skill, its timers and the cooldowns are written to NBT and read back on
 * load.
 */
package com.lorletia.stealindims.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Overworld guardian boss. A custom-goal Evoker variant: it inherits the Evoker's combat actor
 * and runs its own skill state machine for the melee charge, crossbow volleys, vex summons,
 * and geometric fang casts.
 *
 * <p>Boss integrity: {@link #removeWhenFarAway(double)} returns false, so the entity never despawns;
 * {@link #isAliveIn(ServerLevel)} reports whether the guardian is still alive in a given level.
 * The cooldown between casts shrinks with the boss-health fraction:
 * open > 50%, bloodied 25–50%, desperate ≤ 25%.
 *
 * <p>The current skill is a synced id readable on both sides through {@link #skill()}; all skill
 * logic runs on the server.
 */
public class OverworldWatcher extends Evoker {
  /** Tag identifying the boss. */
  public static final String BOSS_TAG = "stealindims_boss";

  /**
   * Holds the ordinal of the current TopEvokerSkill as an int, so clients can pick the matching
   * animation.
   */
  private static final EntityDataAccessor<Integer> DATA_SKILL =
      SynchedEntityData.defineId(OverworldWatcher.class, EntityDataSerializers.INT);

  /**
   * Compared against squared distance to avoid a square root: a target 12 blocks away gives 144 >
   * 100, so IDLE walks toward it, while at 9 blocks (81) it stops.
   */
  private static final double CHASE_DISTANCE_SQR = 10.0D * 10.0D;

  // Cooldown (ticks between cast starts); it shrinks as health drops.
  private static final int COOLDOWN_OPEN = 70;
  /**
   * Chosen by cooldownForPhase: with 220 max health, 110 health (fraction 0.5) yields 50 ticks and
   * 55 health (0.25) yields 30.
   */
  private static final int COOLDOWN_BLOODIED = 50;
  private static final int COOLDOWN_DESPERATE = 30;

  // Crossbow: a 3-bolt flat spread.
  private static final int BOLTS_PER_VOLLEY = 3;
  /**
   * Sideways gap between bolts: fireVolley offsets bolt i by (i - 1) * 0.52, giving -0.52, 0 and
   * +0.52 blocks along the horizontal perpendicular, so the three arrows fly parallel.
   */
  private static final double BOLT_SPREAD = 0.52D;
  /**
   * Base damage set on each bolt; vanilla arrows scale their hit damage by their flight speed.
   */
  private static final double BOLT_DAMAGE = 7.0D;
  /**
   * Launch speed passed to Arrow.shoot, where the 0.4 inaccuracy adds a small random deviation per
   * bolt.
   */
  private static final float BOLT_SPEED = 3.0F;

  // Geometric fang patterns (no AoE damage; fangs carry the in-entity damage radius).
  private static final int RING_FANGS = 12;
  /**
   * Twelve fangs at radius 3 sit 30 degrees apart, about 1.57 blocks of arc between neighbours.
   */
  private static final double RING_RADIUS = 3.0D;
  private static final int LINE_FANGS = 10;
  /**
   * Line fangs land at 1.6, 3.2, ... 16.0 blocks ahead (LINE_FIRST + i * LINE_STEP for i = 0..9),
   * and LINE_STAGGER adds 2 warmup ticks per step, so they erupt outward from 22 to 40 ticks.
   */
  private static final double LINE_FIRST = 1.6D;
  private static final double LINE_STEP = 1.6D;
  private static final int LINE_STAGGER = 2;

  // Charge: a committed horizontal rush after a wind-up; it ends on hitting the target, on timeout,
  // or on running into a wall.
  private static final double CHARGE_SPEED = 0.55D;

  /**
   * Purple ten-notch boss bar; tick() sets its progress and the seen-by-player hooks decide who
   * receives it.
   */
  private final ServerBossEvent bossEvent = new ServerBossEvent(
      Component.translatable("entity.stealindims.overworld_watcher"),
      BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

  /** Ticks spent in {@code skill}. Drives phase timing; never synced. */
  private int stateTicks;
  /**
   * Ticks of IDLE left before the next skill decision; it counts down only in tickIdle and is
   * reseeded from the health phase each time IDLE is entered.
   */
  private int skillCooldown;
  /** Index of the next crossbow volley to fire for the current volley-based state. */
  private int volleyIndex;
  /** Whether the current spell has already released its effect (fangs/vexes are one-shot). */
  private boolean released;
  /**
   * Ticks spent in CHARGE, compared against TopEvokerCharge.CHARGE_TICKS for the timeout.
   */
  private int chargeTicks;
  /**
   * Ticks until chargeReady can allow another charge; endCharge sets it, and it is decremented
   * every AI step whatever the skill.
   */
  private int chargeCooldown;
  /**
   * Unit horizontal vector fixed at the end of the wind-up; setSkill does not reset it, so it
   * survives the switch into CHARGE and drives every charge tick.
   */
  private Vec3 chargeDirection = Vec3.ZERO;
  /**
   * UUIDs already struck during the current charge; setSkill clears it on each transition.
   */
  private final Set<UUID> chargeVictims = new HashSet<>();
  /**
   * Previous result of pickSkill, used to avoid repeating the same cast twice in a row.
   */
  private TopEvokerSkill lastCast;

  public OverworldWatcher(EntityType<? extends Evoker> entityType, Level level) {
    super(entityType, level);
    this.xpReward = 150;
    // Marks the mob persistent, alongside removeWhenFarAway returning false, so it is not
    // despawned.
    this.setPersistenceRequired();
  }

  public static AttributeSupplier.Builder createAttributes() {
    // Builds on the generic monster attribute set rather than the Evoker's, then overrides health,
    // speed, follow range, armor, melee damage and knockback resistance.
    return Monster.createMonsterAttributes()
        .add(Attributes.MAX_HEALTH, 220.0D)
        .add(Attributes.MOVEMENT_SPEED, 0.32D)
        .add(Attributes.FOLLOW_RANGE, 40.0D)
        .add(Attributes.ARMOR, 10.0D)
        .add(Attributes.ATTACK_DAMAGE, 9.0D)
        // Heavy boss armor: shoves and lures should not drag it around.
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    // The synced skill starts at INTRO, so a freshly spawned boss plays its intro, invulnerable,
    // before reaching IDLE.
    builder.define(DATA_SKILL, TopEvokerSkill.INTRO.ordinal());
  }

  @Override
  protected void registerGoals() {
    // super.registerGoals() is not called, so none of the Evoker's own goals are added; only
    // swimming and targeting goals exist, and all movement and attacks come from
    // customServerAiStep.
    this.goalSelector.addGoal(0, new FloatGoal(this));
    this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    // Retaliates against whoever hurt it, otherwise takes the nearest player; false drops the
    // line-of-sight requirement.
    this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
  }

  /** The active cast skill, read on both sides to pick the animation. */
  public TopEvokerSkill skill() {
    TopEvokerSkill[] values = TopEvokerSkill.values();
    int id = entityData.get(DATA_SKILL);
    // Any id outside 0..values.length-1 reads as IDLE instead of throwing.
    return id >= 0 && id < values.length ? values[id] : TopEvokerSkill.IDLE;
  }

  private void setSkill(TopEvokerSkill next) {
    // Asking for the current skill again changes nothing, so counters are not reset mid-state.
    if (skill() == next) {
      return;
    }
    entityData.set(DATA_SKILL, next.ordinal());
    // Every transition zeroes the shared counters, so release, volley and length thresholds are
    // measured from the start of the new state.
    stateTicks = 0;
    volleyIndex = 0;
    released = false;
    chargeTicks = 0;
    chargeVictims.clear();
    // Don't keep vanilla navigation walking toward the player while a cast (or the intro) plays; any
    // movement it wants comes back through IDLE chase rather than a frozen pre-cast path.
    this.getNavigation().stop();
    // Seed the gap before the next decision so the boss doesn't spam-start the moment a cast ends.
    if (next == TopEvokerSkill.IDLE) {
      this.skillCooldown = cooldownForPhase();
    }
  }

  @Override
  public void tick() {
    super.tick();
    if (!this.level().isClientSide) {
      // Progress follows the health fraction every server tick; for example 165 of 220 health
      // shows 0.75.
      this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }
  }

  @Override
  public void startSeenByPlayer(ServerPlayer player) {
    super.startSeenByPlayer(player);
    // Each player that starts tracking the entity gets the boss bar; stopSeenByPlayer removes it
    // again.
    this.bossEvent.addPlayer(player);
  }

  @Override
  public void stopSeenByPlayer(ServerPlayer player) {
    super.stopSeenByPlayer(player);
    this.bossEvent.removePlayer(player);
  }

  @Override
  protected void customServerAiStep() {
    super.customServerAiStep();
    if (this.chargeCooldown > 0) {
      this.chargeCooldown--;
    }
    // stateTicks increments before dispatch, so on the first step after a transition the new state
    // sees 1, not 0.
    this.stateTicks++;

    // One handler runs per AI step; when a handler calls setSkill, the new state only starts
    // ticking on the next step.
    switch (skill()) {
      case INTRO -> tickIntro();
      case IDLE -> tickIdle();
      case CROSSBOW -> tickCrossbow();
      case RING -> tickCast(TopEvokerSkill.RING, this::castRing);
      case LINE -> tickCast(TopEvokerSkill.LINE, this::castLine);
      case VEX -> tickCast(TopEvokerSkill.VEX, this::castVexes);
      case CHARGE_WINDUP -> tickChargeWindup();
      case CHARGE -> tickCharge();
      case CHARGE_RECOVER -> tickChargeRecover();
    }
  }

  @Override
  public boolean isInvulnerableTo(DamageSource source) {
    // Invulnerable while the intro plays.
    return skill() == TopEvokerSkill.INTRO || super.isInvulnerableTo(source);
  }

  @Override
  public boolean removeWhenFarAway(double distanceToClosestPlayer) {
    return false;
  }

  /** Whether the guardian is alive and still in the given level. */
  public boolean isAliveIn(ServerLevel level) {
    // Also false once the entity sits in a different level instance.
    return this.isAlive() && this.level() == level;
  }

  private void tickIntro() {
    // Stay planted and face the target for the intro; IDLE/chase resumes after the clip.
    this.getNavigation().stop();
    faceTarget(20.0F);
    // INTRO ends after its own lengthTicks; until then isInvulnerableTo blocks all damage.
    if (this.stateTicks >= TopEvokerSkill.INTRO.lengthTicks()) {
      setSkill(TopEvokerSkill.IDLE);
    }
  }

  private void tickIdle() {
    LivingEntity target = this.getTarget();
    // Without a live target the boss stands still and returns before the countdown, so
    // skillCooldown stays frozen until a target appears.
    if (target == null || !target.isAlive()) {
      this.getNavigation().stop();
      return;
    }
    faceTarget(30.0F);
    if (this.distanceToSqr(target) > CHASE_DISTANCE_SQR) {
      this.getNavigation().moveTo(target, 1.0D);
    } else {
      this.getNavigation().stop();
    }

    // Pre-decrement: starting from 70, the 70th IDLE tick reaches 0 and triggers a decision, and a
    // loaded value of 0 triggers on the first tick. The charge takes priority over the random pool
    // whenever chargeReady allows it.
    if (--this.skillCooldown <= 0) {
      if (chargeReady(target)) {
        setSkill(TopEvokerSkill.CHARGE_WINDUP);
      } else {
        setSkill(pickSkill());
      }
    }
  }

  private boolean chargeReady(LivingEntity target) {
    // Delegates to TopEvokerCharge, passing squared distance, target liveness, ground contact and
    // the remaining charge cooldown.
    return TopEvokerCharge.canTrigger(
        this.distanceToSqr(target), target.isAlive(), this.onGround(), this.chargeCooldown);
  }

  private void tickCrossbow() {
    this.getNavigation().stop();
    faceTarget(30.0F);
    // Volley times come from the CROSSBOW clip's timing data and are used as thresholds on
    // stateTicks.
    int[] volleys = TopEvokerSkillTiming.volleyTicks(TopEvokerSkill.CROSSBOW.animation());
    // The loop fires every threshold already passed, so several volleys can fire in one tick if
    // stateTicks jumped, as after loading a save; volleyIndex stops any volley from firing twice.
    while (volleyIndex < volleys.length && this.stateTicks >= volleys[volleyIndex]) {
      fireVolley();
      volleyIndex++;
    }
    finishWhenDone(TopEvokerSkill.CROSSBOW);
  }

  private void tickCast(TopEvokerSkill cast, Consumer<ServerLevel> effect) {
    this.getNavigation().stop();
    faceTarget(30.0F);
    // released makes the effect one-shot, and the ServerLevel check means nothing is cast on a
    // client.
    if (!released && stateTicks >= cast.releaseTicks() && this.level() instanceof ServerLevel server) {
      effect.accept(server);
      released = true;
    }
    finishWhenDone(cast);
  }

  private void finishWhenDone(TopEvokerSkill cast) {
    // Shared end check; returning to IDLE also reseeds skillCooldown from the health phase.
    if (this.stateTicks >= cast.lengthTicks()) {
      setSkill(TopEvokerSkill.IDLE);
    }
  }

  private void tickChargeWindup() {
    this.getNavigation().stop();
    // Horizontal velocity is zeroed but the vertical part is kept, so gravity still applies during
    // the wind-up.
    this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
    faceTarget(30.0F);
    if (stateTicks >= TopEvokerSkill.CHARGE_WINDUP.lengthTicks()) {
      // The direction is chosen once, from the target's position as the wind-up ends.
      chargeDirection = flatAim();
      chargeVictims.clear();
      chargeTicks = 0;
      LivingEntity target = this.getTarget();
      if (target != null) {
        this.getNavigation().moveTo(target, TopEvokerCharge.NAVIGATION_SPEED);
      }
      // chargeDirection is assigned before setSkill, which leaves it untouched, so CHARGE reads
      // the new value.
      setSkill(TopEvokerSkill.CHARGE);
    }
  }

  private void tickCharge() {
    LivingEntity target = this.getTarget();
    // A lost target still goes through endCharge, so the cooldown and the recovery state apply.
    if (target == null || !target.isAlive()) {
      endCharge();
      return;
    }
    this.getLookControl()
        .setLookAt(target, TopEvokerCharge.LOOK_SPEED, TopEvokerCharge.LOOK_SPEED);
    // Navigation keeps steering toward the target, while the velocity below is reset along the
    // fixed chargeDirection every tick.
    this.getNavigation().moveTo(target, TopEvokerCharge.NAVIGATION_SPEED);
    chargeTicks++;
    // 0.55 blocks per tick along the unit direction; for example (0.6, 0, 0.8) gives x 0.33 and z
    // 0.44.
    Vec3 impulse = chargeDirection.scale(CHARGE_SPEED);
    this.setDeltaMovement(impulse.x, this.getDeltaMovement().y, impulse.z);
    this.hasImpulse = true;
    // Converts the direction to yaw, where 0 faces +Z: (0, 0, 1) gives atan2 = 90 degrees, minus
    // 90 makes 0, and (1, 0, 0) gives -90.
    float chargeYaw =
        (float) (Mth.atan2(chargeDirection.z, chargeDirection.x) * 180.0D / Math.PI) - 90.0F;
    this.setYRot(chargeYaw);
    this.setYHeadRot(chargeYaw);
    this.yBodyRot = chargeYaw;

    boolean connected = hurtTouchedDuringCharge(target);
    // Ends on contact with the target, after CHARGE_TICKS, or when a block stops sideways
    // movement.
    if (connected || chargeTicks >= TopEvokerCharge.CHARGE_TICKS || this.horizontalCollision) {
      endCharge();
    }
  }

  private void tickChargeRecover() {
    this.getNavigation().stop();
    // Holds horizontally still until CHARGE_RECOVER's length elapses, then returns to IDLE.
    this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
    finishWhenDone(TopEvokerSkill.CHARGE_RECOVER);
  }

  private void endCharge() {
    // The cooldown is set before the transition, so chargeReady already sees it when IDLE next
    // decides.
    chargeCooldown = TopEvokerCharge.CHARGE_COOLDOWN;
    setSkill(TopEvokerSkill.CHARGE_RECOVER);
  }

  private TopEvokerSkill pickSkill() {
    List<TopEvokerSkill> pool = new ArrayList<>(
        List.of(TopEvokerSkill.CROSSBOW, TopEvokerSkill.RING, TopEvokerSkill.LINE, TopEvokerSkill.VEX));
    // Uniform pick from four skills; a repeat of lastCast moves to the next entry, so VEX at index
    // 3 becomes index 0, CROSSBOW, and no skill is cast twice in a row.
    TopEvokerSkill pick = pool.get(this.random.nextInt(pool.size()));
    if (pick == lastCast && pool.size() > 1) {
      pick = pool.get((pool.indexOf(pick) + 1) % pool.size());
    }
    lastCast = pick;
    return pick;
  }

  private int cooldownForPhase() {
    // Both boundaries are inclusive: exactly 50% counts as bloodied and exactly 25% as desperate,
    // while 111 of 220 health (about 0.505) still gets the open 70 ticks.
    float healthFraction = this.getHealth() / this.getMaxHealth();
    if (healthFraction <= 0.25F) {
      return COOLDOWN_DESPERATE;
    }
    if (healthFraction <= 0.5F) {
      return COOLDOWN_BLOODIED;
    }
    return COOLDOWN_OPEN;
  }

  private void fireVolley() {
    if (!(this.level() instanceof ServerLevel server)) {
      return;
    }
    Vec3 dir = aimDirection();
    // Turning the aim 90 degrees in the horizontal plane gives the spread axis; an aim straight up
    // or down makes it zero, so the x axis is used instead.
    Vec3 lateral = new Vec3(-dir.z, 0.0D, dir.x);
    if (lateral.lengthSqr() < 1.0E-6D) {
      lateral = new Vec3(1.0D, 0.0D, 0.0D);
    }
    lateral = lateral.normalize();
    // Bolts start 1.2 blocks ahead of the eyes along the aim.
    Vec3 muzzle = this.getEyePosition().add(dir.scale(1.2D));

    for (int i = 0; i < BOLTS_PER_VOLLEY; i++) {
      double offset = (i - 1) * BOLT_SPREAD;
      Vec3 origin = muzzle.add(lateral.scale(offset));
      Arrow arrow = new Arrow(server, this, new ItemStack(Items.ARROW), null);
      // Pickup is disallowed, so these bolts cannot be collected as arrows.
      arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
      arrow.setPos(origin.x, origin.y, origin.z);
      arrow.setBaseDamage(BOLT_DAMAGE);
      arrow.shoot(dir.x, dir.y, dir.z, BOLT_SPEED, 0.4F);
      server.addFreshEntity(arrow);
    }
    server.playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.4F, 0.9F);
  }

  private void castRing(ServerLevel server) {
    for (int i = 0; i < RING_FANGS; i++) {
      // Angles step by 30 degrees in radians; the same radian angle becomes the fang's rotation,
      // and i % 2 alternates the warmup between 22 and 23 ticks.
      double angle = i * (Math.PI * 2.0D / RING_FANGS);
      double x = this.getX() + Math.cos(angle) * RING_RADIUS;
      double z = this.getZ() + Math.sin(angle) * RING_RADIUS;
      spawnFang(server, x, z, (float) angle, i % 2);
    }
    playCast(server, SoundEvents.EVOKER_PREPARE_ATTACK, 0.8F);
  }

  private void castLine(ServerLevel server) {
    Vec3 dir = flatAim();
    // Yaw stays in radians, matching the angle castRing hands to spawnFang.
    float yaw = (float) Mth.atan2(dir.z, dir.x);
    for (int i = 0; i < LINE_FANGS; i++) {
      double distance = LINE_FIRST + i * LINE_STEP;
      spawnFang(server, this.getX() + dir.x * distance, this.getZ() + dir.z * distance, yaw, i * LINE_STAGGER);
    }
    playCast(server, SoundEvents.EVOKER_PREPARE_ATTACK, 0.6F);
  }

  /** Drops a fang on the nearest solid ground under (x,z), mirroring vanilla evoker terrain snapping. */
  private void spawnFang(ServerLevel server, double x, double z, float yRot, int warmup) {
    double y = this.getY();
    // The scan starts one block above the boss's feet and moves down while pos.getY() is at least
    // floor(y) - 1; with y = 64.0 it tests supports at heights 64, 63 and 62, then gives up.
    BlockPos pos = BlockPos.containing(x, y + 1.0D, z);
    double groundY = y;
    boolean found = false;
    double offset = 0.0D;
    do {
      BlockPos below = pos.below();
      BlockState state = server.getBlockState(below);
      // A fang needs a sturdy top face below it; if the block in the column has a collision shape,
      // such as a slab, the fang sits on top of it by adding the shape's max Y (0.5 for a bottom
      // slab).
      if (state.isFaceSturdy(server, below, Direction.UP)) {
        if (!server.isEmptyBlock(pos)) {
          VoxelShape shape = server.getBlockState(pos).getCollisionShape(server, pos);
          if (!shape.isEmpty()) {
            offset = shape.max(Direction.Axis.Y);
          }
        }
        groundY = pos.getY() + offset;
        found = true;
        break;
      }
      pos = pos.below();
    } while (pos.getY() >= Mth.floor(y) - 1);

    // With no sturdy floor in the scanned range, no fang is spawned at that point.
    if (found) {
      // Warmup is 22 ticks plus the caller's stagger, and the boss is set as the fang's owner.
      server.addFreshEntity(new EvokerFangs(server, x, groundY, z, yRot, 22 + warmup, this));
      server.gameEvent(GameEvent.ENTITY_PLACE, new Vec3(x, groundY, z), GameEvent.Context.of(this));
    }
  }

  private void playCast(ServerLevel server, SoundEvent sound, float pitch) {
    server.playSound(null, this.blockPosition(), sound, SoundSource.HOSTILE, 1.6F, pitch);
  }

  private void castVexes(ServerLevel server) {
    // Summons 2 to 4 vexes, each one block above the boss at random x and z offsets from -3 to +3.
    int count = 2 + this.random.nextInt(3);
    for (int i = 0; i < count; i++) {
      BlockPos spawn = this.blockPosition().offset(-3 + this.random.nextInt(7), 1, -3 + this.random.nextInt(7));
      Vex vex = EntityType.VEX.create(server);
      // When create returns null, that vex is skipped and the loop carries on.
      if (vex == null) {
        continue;
      }
      vex.moveTo(spawn, 0.0F, 0.0F);
      vex.finalizeSpawn(server, server.getCurrentDifficultyAt(spawn), MobSpawnType.MOB_SUMMONED, null);
      vex.setOwner(this);
      vex.setBoundOrigin(spawn);
      // Lifetime of 20 * (20..39) ticks, that is 400 to 780 ticks, about 20 to 39 seconds.
      vex.setLimitedLife(20 * (20 + this.random.nextInt(20)));
      server.addFreshEntity(vex);
      server.gameEvent(GameEvent.ENTITY_PLACE, spawn, GameEvent.Context.of(this));
    }
    playCast(server, SoundEvents.EVOKER_PREPARE_SUMMON, 1.0F);
  }

  private boolean hurtTouchedDuringCharge(LivingEntity target) {
    if (!(this.level() instanceof ServerLevel server)) {
      return false;
    }
    boolean targetHit = false;
    // The 6-block inflation gives a coarse candidate box; TopEvokerCharge.hits then decides actual
    // contact from squared distance.
    AABB box = this.getBoundingBox().inflate(6.0D);
    for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
      // Skips the boss itself, dead entities, spectators and vexes the boss owns.
      if (entity == this
          || !entity.isAlive()
          || entity.isSpectator()
          || entity instanceof Vex vex && vex.getOwner() == this
          || !TopEvokerCharge.hits(this.distanceToSqr(entity))) {
        continue;
      }
      // The target counts as hit before the dedupe check, so reaching it ends the charge even if
      // it was already struck.
      if (entity == target) {
        targetHit = true;
      }
      // Set.add returns false for a repeated UUID, so each entity takes the melee hit and
      // knockback at most once per charge.
      if (!chargeVictims.add(entity.getUUID())) {
        continue;
      }
      this.doHurtTarget(entity);
      // Knockback follows the charge direction scaled by 1.6, with a 0.42 upward lift; hurtMarked
      // makes the server send the new velocity to clients.
      entity.push(chargeDirection.x * 1.6D, 0.42D, chargeDirection.z * 1.6D);
      entity.hurtMarked = true;
      server.playSound(null, entity.blockPosition(), SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE,
          TopEvokerCharge.HIT_SOUND_VOLUME, TopEvokerCharge.HIT_SOUND_PITCH);
    }
    return targetHit;
  }

  private void faceTarget(float speed) {
    LivingEntity target = this.getTarget();
    if (target != null) {
      this.getLookControl().setLookAt(target, speed, speed);
    }
  }

  private Vec3 aimDirection() {
    LivingEntity target = this.getTarget();
    // Eye-to-eye vector, so bolts aim at the target's head height; with no target the current look
    // direction is used.
    Vec3 to = target != null
        ? target.getEyePosition().subtract(this.getEyePosition())
        : this.getLookAngle();
    // A near-zero vector cannot be normalized meaningfully, so the look angle is the fallback.
    return to.lengthSqr() < 1.0E-6D ? this.getLookAngle() : to.normalize();
  }

  private Vec3 flatAim() {
    Vec3 aim = aimDirection();
    Vec3 flat = new Vec3(aim.x, 0.0D, aim.z);
    // A vertical aim has no horizontal part, so the fallback builds the forward vector from yaw;
    // yaw 0 gives (0, 0, 1).
    if (flat.lengthSqr() < 1.0E-6D) {
      float rad = this.getYRot() * (float) (Math.PI / 180.0);
      flat = new Vec3(-Mth.sin(rad), 0.0D, Mth.cos(rad));
    }
    return flat.normalize();
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    // The skill is saved by enum name, along with the counters that drive its timing.
    tag.putString("StealInDimsSkill", skill().name());
    tag.putInt("StealInDimsStateTicks", stateTicks);
    tag.putInt("StealInDimsSkillCooldown", skillCooldown);
    tag.putInt("StealInDimsChargeCooldown", chargeCooldown);
    tag.putInt("StealInDimsVolleyIndex", volleyIndex);
    tag.putBoolean("StealInDimsReleased", released);
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    // A missing key keeps the synced default, INTRO, and an unknown name also falls back to INTRO.
    if (tag.contains("StealInDimsSkill")) {
      try {
        entityData.set(DATA_SKILL, TopEvokerSkill.valueOf(tag.getString("StealInDimsSkill")).ordinal());
      } catch (IllegalArgumentException ignored) {
        entityData.set(DATA_SKILL, TopEvokerSkill.INTRO.ordinal());
      }
    }
    // CompoundTag.getInt returns 0 for absent keys, so a partial tag restarts these timers at 0,
    // and a zero skillCooldown makes IDLE decide on its next tick.
    stateTicks = tag.getInt("StealInDimsStateTicks");
    skillCooldown = tag.getInt("StealInDimsSkillCooldown");
    chargeCooldown = tag.getInt("StealInDimsChargeCooldown");
    volleyIndex = tag.getInt("StealInDimsVolleyIndex");
    released = tag.getBoolean("StealInDimsReleased");
  }

  /** Returns the mob as a guardian, or null if it is not one. */
  public static OverworldWatcher of(Mob mob) {
    return mob instanceof OverworldWatcher watcher ? watcher : null;
  }
}
