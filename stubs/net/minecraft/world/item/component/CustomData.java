// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** An item's free-form NBT data (immutable: changes go through copyTag() and of()). */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    /** The kept tag itself: callers must not change it. */
    public CompoundTag getUnsafe() { return tag; }

    public boolean contains(String key) { return tag.contains(key); }

    public boolean isEmpty() { return tag.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof CustomData c && tag.equals(c.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
