// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus modBus;
    private final List<IConfigSpec> configs = new ArrayList<>();

    /** Host-side: the container the loader hands to the mod's constructor. */
    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(spec);
    }

    /** Host-side: loads every registered spec; a value is the given one (by path) or its default. */
    public void loadConfigs(Map<String, Object> given) {
        for (IConfigSpec spec : configs) {
            if (spec instanceof ModConfigSpec modSpec) modSpec.load(given);
        }
    }
}
