// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
