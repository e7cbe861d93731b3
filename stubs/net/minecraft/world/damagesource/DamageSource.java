// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;

    /**
     * Keeps the single entity only as the causing entity; the game's two-argument constructor uses
     * it as both the direct and the causing entity.
     */
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this.type = type;
        this.causingEntity = entity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public DamageType type() { return type.value(); }

    public Holder<DamageType> typeHolder() { return type; }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    public String getMsgId() { return type().msgId(); }

    @Nullable
    public Entity getEntity() { return causingEntity; }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
