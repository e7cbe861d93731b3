// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.monster.SpellcasterIllager;

public class EvokerRenderer<T extends SpellcasterIllager> extends EntityRenderer<T> {
    public EvokerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
