// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

/** A thing in a level: position, rotation, motion (kept, not simulated), tags, synced data, attachments. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    private boolean shiftKeyDown;
    public int tickCount;
    @Nullable
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    /** Host-side: the players this entity is shown to (every player in its level). */
    private final Set<ServerPlayer> seenBy = new HashSet<>();

    /**
     * Only the subclass's defineSynchedData entries go into the builder; the game's Entity
     * constructor first defines its own shared flags, air supply, custom name, pose and similar
     * entries before calling defineSynchedData.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    protected void addAdditionalSaveData(CompoundTag tag) {}

    /** Counts the tick and, on the server, shows the entity to the players of its level (as tracking does). */
    public void tick() {
        // tick() itself adds to tickCount and does nothing else but update who sees the entity,
        // unlike the game, where the server level increments tickCount before calling tick and
        // tick runs baseTick (fire, air, portals, falling).
        tickCount++;
        if (level instanceof ServerLevel server && !isRemoved()) {
            List<ServerPlayer> players = server.players();
            for (ServerPlayer player : players) {
                // Every other player in the level sees the entity however far away it is; the
                // game's chunk map shows an entity only to players within its type's tracking
                // range.
                if (player != this && seenBy.add(player)) startSeenByPlayer(player);
            }
            seenBy.removeIf(player -> {
                boolean gone = !players.contains(player);
                if (gone) stopSeenByPlayer(player);
                return gone;
            });
        }
    }

    public void startSeenByPlayer(ServerPlayer player) {}

    public void stopSeenByPlayer(ServerPlayer player) {}

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    public RandomSource getRandom() { return random; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    // ---- position and rotation

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getYHeadRot() { return 0.0F; }

    public void setYHeadRot(float yHeadRot) {}

    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    /** No physics: always standing. */
    public boolean onGround() { return true; }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getEyeHeight() { return type.getEyeHeight(); }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /** The unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getYRot());
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isSpectator() { return false; }

    // ---- names, tags, data

    public Component getName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    /** NeoForge: free-form data kept with the entity (and, for players, across death and relog). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** NeoForge attachments: created from the type's default on first read. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    /** Host-side: the attachments set on this entity (respawn copies the copyOnDeath ones). */
    public Map<AttachmentType<?>, Object> attachments() { return attachments; }

    // ---- damage and removal

    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    /**
     * Returns true for any source that isInvulnerableTo lets through, with no other effect, and
     * isInvulnerableTo here checks only removal; the game's Entity.hurt marks the entity hurt and
     * returns false, and its invulnerability check also covers the invulnerable flag and creative
     * players.
     */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    /** Takes the entity out of its level (host: Level.removeEntity) and out of every player's view. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        seenBy.forEach(this::stopSeenByPlayer);
        seenBy.clear();
        level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "', " + level.dimension().location()
                + String.format(", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
