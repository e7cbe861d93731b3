// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Host-side: every value takes the given one for its path, else its default. */
    public void load(Map<String, Object> given) {
        for (ConfigValue<?> value : values) value.load(given.get(value.path));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) {
            return this; // comments only go to the config file, which the stand-in does not write
        }

        /**
         * This stub keeps the path whole as the key looked up in the given map, while NeoForge
         * splits a dotted path into nested config levels.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Class<T> type;
        private T value;
        private boolean loaded;

        ConfigValue(String path, T defaultValue, Class<T> type) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
        }

        void load(Object given) {
            value = type.isInstance(given) ? type.cast(given) : defaultValue;
            loaded = true;
        }

        @Override
        public T get() {
            if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class);
        }
    }
}
