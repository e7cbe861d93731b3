// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util.profiling;

/** Receives profiling sections; nothing is measured here. */
public interface ProfilerFiller {
    void push(String name);

    void pop();

}
