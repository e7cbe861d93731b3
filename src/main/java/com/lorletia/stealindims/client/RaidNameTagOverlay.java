/*
 * Listens on the client for name tag rendering. For any player whose UUID RaidClientState reports
 * as ready, it shows the existing tag with a space and a green check appended.
 */
package com.lorletia.stealindims.client;

import com.lorletia.stealindims.StealInDimsMod;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Appends a green check to raiders who are marked ready in the lobby, via the name-tag render
 * event.
 */
@EventBusSubscriber(modid = StealInDimsMod.MODID, value = Dist.CLIENT)
public final class RaidNameTagOverlay {

    /**
     * Built once and reused for every tag, so no component is created per render.
     */
    private static final Component READY_TICK = Component.literal("\u2714").withStyle(ChatFormatting.GREEN);

    private RaidNameTagOverlay() {}

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player && RaidClientState.isReady(player.getUUID())) {
            // The content is copied before appending, so the event's original component is not
            // changed in place.
            event.setContent(event.getContent()
                    .copy()
                    .append(Component.literal(" "))
                    .append(READY_TICK));
        }
    }
}
