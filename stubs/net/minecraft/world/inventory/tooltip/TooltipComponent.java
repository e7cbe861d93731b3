// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
