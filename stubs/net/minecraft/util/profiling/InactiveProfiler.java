// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util.profiling;

/** The profiler that does nothing (handed to reload listeners). */
public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {}

    @Override
    public void push(String name) {}

    @Override
    public void pop() {}
}
