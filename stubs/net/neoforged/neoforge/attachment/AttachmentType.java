// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Data attached to a holder (a player here), created lazily from its default supplier. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializable = builder.serializable;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, false);
    }

    public static <S extends INBTSerializable<T>, T extends Tag> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier, true);
    }

    /** Host-side: a fresh default value. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** Host-side: whether the value survives the player's death. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Host-side: the copy the respawned player gets; serializable values go through their NBT, as the game does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T copy(T value, HolderLookup.Provider provider) {
        if (!serializable) return value;
        T fresh = defaultValue.get();
        ((INBTSerializable) fresh).deserializeNBT(provider, ((INBTSerializable) value).serializeNBT(provider));
        return fresh;
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private final boolean serializable;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue, boolean serializable) {
            this.defaultValue = defaultValue;
            this.serializable = serializable;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
