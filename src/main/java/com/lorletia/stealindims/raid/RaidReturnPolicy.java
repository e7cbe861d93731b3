package com.lorletia.stealindims.raid;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Where a player goes who is in a raid dimension without a live raid:
 * - a return point is recorded → the recorded point
 * - no return point → the respawn fallback (spawn point else world spawn)
 * - inside a live raid → leave them alone
 */
public final class RaidReturnPolicy {
    public static final String TAG_RETURN_POINT = "stealindims:return_point";
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";

    public enum Decision { LEAVE_ALONE, RETURN_TO_RECORDED_POINT, RETURN_TO_FALLBACK }

    private RaidReturnPolicy() {
    }

    /**
     * @param inRaidDimension   the player is standing in the raid dimension
     * @param hasLiveSession    a session is alive for that dimension
     * @param recordedPoint     the player's stored return point
     */
    public static Decision decide(boolean inRaidDimension, boolean hasLiveSession, @Nullable GlobalPos recordedPoint) {
        if (!inRaidDimension || hasLiveSession) {
            return Decision.LEAVE_ALONE;
        }
        return recordedPoint != null ? Decision.RETURN_TO_RECORDED_POINT : Decision.RETURN_TO_FALLBACK;
    }

    /** The position to send the player to. Falls back past points that lead into a raid dimension. */
    @Nullable
    public static GlobalPos target(Decision decision,
                                   @Nullable GlobalPos recordedPoint,
                                   @Nullable GlobalPos respawnPoint,
                                   @Nullable GlobalPos sharedSpawn) {
        return switch (decision) {
            case LEAVE_ALONE -> null;
            case RETURN_TO_RECORDED_POINT -> usable(recordedPoint) ? recordedPoint
                    : (usable(respawnPoint) ? respawnPoint : sharedSpawn);
            case RETURN_TO_FALLBACK -> usable(respawnPoint) ? respawnPoint : sharedSpawn;
        };
    }

    /** A point is only usable if it leads somewhere that isn't a raid dimension. */
    public static boolean usable(@Nullable GlobalPos point) {
        return point != null && !RaidDimensions.isRaidDimension(point.dimension());
    }

    public static void write(CompoundTag data, GlobalPos point) {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_DIMENSION, point.dimension().location().toString());
        tag.putInt(TAG_X, point.pos().getX());
        tag.putInt(TAG_Y, point.pos().getY());
        tag.putInt(TAG_Z, point.pos().getZ());
        data.put(TAG_RETURN_POINT, tag);
    }

    @Nullable
    public static GlobalPos read(CompoundTag data) {
        if (!data.contains(TAG_RETURN_POINT, Tag.TAG_COMPOUND)) {
            return null;
        }
        CompoundTag tag = data.getCompound(TAG_RETURN_POINT);
        ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString(TAG_DIMENSION));
        if (dimensionId == null || !tag.contains(TAG_X, Tag.TAG_INT) || !tag.contains(TAG_Y, Tag.TAG_INT) || !tag.contains(TAG_Z, Tag.TAG_INT)) {
            return null;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
        return GlobalPos.of(dimension, new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)));
    }

    public static void clear(CompoundTag data) {
        data.remove(TAG_RETURN_POINT);
    }

    public static boolean isStored(CompoundTag data) {
        return data.contains(TAG_RETURN_POINT);
    }
}
