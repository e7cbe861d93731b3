// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core.component;

/** The type of an item-stack component (the value kept under it is a T). */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        public DataComponentType<T> build() { return new DataComponentType<>() {}; }
    }
}
