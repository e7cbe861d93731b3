// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /** Host-side ctor: the real one carries the render managers; here it carries nothing. */
        public Context() {
        }
    }
}
