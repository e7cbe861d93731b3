// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /** Host-side constructor (the real one takes the server resources and registry access). */
    public AddReloadListenerEvent() {}

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Host-side: the listeners added, in order; the host runs each over the data. */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
