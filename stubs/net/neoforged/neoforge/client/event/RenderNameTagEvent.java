// Stand-in for the host (NeoForge client): not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class RenderNameTagEvent extends EntityEvent {
    private final Component originalContent;
    private Component content;

    /** Host-side ctor (the real one also takes the renderer, pose stack, buffers, light and partial tick). */
    public RenderNameTagEvent(Entity entity, Component content) {
        super(entity);
        this.originalContent = content;
        this.content = content;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component content) {
        this.content = content;
    }

    public Component getOriginalContent() {
        return originalContent;
    }
}
