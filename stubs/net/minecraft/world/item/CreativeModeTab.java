// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item;

/** A creative inventory tab (only its key matters here: see CreativeModeTabs). */
public class CreativeModeTab {
}
