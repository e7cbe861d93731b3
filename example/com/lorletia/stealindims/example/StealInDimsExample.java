/*
 * Plays one raid from a plain main method and prints each screen and HUD frame as text. load()
 * builds the mod's event bus and posts the registration events in a fixed order, and start() then
 * creates the server. main logs a player in, issues a command, uses blocks and presses buttons,
 * advancing the server with tick() and reading whatever screen is open through client.screen. The
 * server player doubles as the client's player, so client code sees server state directly. The
 * helpers press, nearest and tick are public, so each step can be repeated on its own.
 */
package com.lorletia.stealindims.example;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.StealInDimsMod;
import com.lorletia.stealindims.client.RaidNameTagOverlay;
import com.lorletia.stealindims.client.StealInDimsClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start: does the host's part (what NeoForge and the game do) on the stand-in, then plays one
 * raid as a player would and prints what the player sees.
 */
public final class StealInDimsExample {

    /**
     * Set on the first load() and returned by every later call, so the registration events are
     * posted once per run.
     */
    private static ModContainer container;

    private StealInDimsExample() {}

    /** Loads the mod as the loader does, once per run; GeckoLib counts as loaded. */
    public static synchronized ModContainer load() {
        if (container != null) {
            return container;
        }
        // Set before the mod constructor runs, so any ModList check made while constructing
        // already counts GeckoLib as loaded.
        ModList.setLoaded(Set.of("minecraft", "neoforge", StealInDimsMod.MODID, "geckolib"));
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(StealInDimsMod.MODID, modBus);
        // The mod's constructor adds its listeners to modBus, and the client class is registered
        // right after it. All of this must come before the posts below, or those handlers never
        // receive the events.
        new StealInDimsMod(modBus, container);
        modBus.register(StealInDimsClient.class);
        NeoForge.EVENT_BUS.register(RaidNameTagOverlay.class);

        // One RegisterEvent per key, in this list's order: blocks, then items, block entities,
        // entity types, menus, and attachment types last.
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
                Registries.ENTITY_TYPE, Registries.MENU, NeoForgeRegistries.Keys.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        container.loadConfigs(Map.of());
        modBus.post(new EntityAttributeCreationEvent());
        // One contents event per creative tab key, so a handler can add items to whichever tabs it
        // targets.
        for (var tab : CreativeModeTabs.keys()) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // This event fills the GUI layers that Minecraft.renderFrame later draws for every
        // printHud and printScreen frame.
        modBus.post(new RegisterGuiLayersEvent());
        return container;
    }

    /** The mod loaded, then a server started with its levels (it adds the reload listeners and commands). */
    public static MinecraftServer start() {
        // Because load() returns the cached container after its first run, start() can follow an
        // earlier load() without registering twice; the server is created only after registration.
        load();
        return new MinecraftServer();
    }

    public static void main(String[] args) {
        MinecraftServer server = start();
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = server.login("Steve");
        // The same ServerPlayer is the client's player, so client-side code reading
        // Minecraft.player sees the server's state.
        client.player = player;

        System.out.println("> /mojinunlock b");
        // Sent with its leading slash, as a command is typed in chat.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player, 2), "/mojinunlock b");

        BlockPos portal = new BlockPos(2, 64, 2);
        player.placeBlock(portal, ModBlocks.RAID_PORTAL.get().defaultBlockState());
        System.out.println("> right-click the raid portal");
        player.useBlock(portal);
        printScreen(client);

        System.out.println("> press " + text("gui.stealindims.depart"));
        press(client, "gui.stealindims.depart");

        // Read after depart is pressed, so if that press moved the player this is the raid level;
        // every later search uses it.
        ServerLevel raid = player.serverLevel();
        System.out.println("> right-click the ready pad");
        // With radius 8 the search covers X and Z from -8 to +8 around the player and, always, 8
        // blocks up and down: 17 × 17 × 17 positions.
        player.useBlock(nearest(raid, player.blockPosition(), ModBlocks.RAID_READY_PAD.get(), 8));
        // 18 passes of 20 ticks, 360 ticks in all; the HUD is printed before ticking at seconds 0,
        // 4, 8, 12 and 16, so five frames.
        for (int second = 0; second <= 17; second++) {
            if (second % 4 == 0) {
                printHud(client);
            }
            tick(server, 20);
        }

        System.out.println("> right-click the raid portal of the safe room");
        player.useBlock(nearest(raid, player.blockPosition(), ModBlocks.RAID_PORTAL.get(), 8));
        // Radius 96 scans 193 × 17 × 193, about 633,000 positions. If no pot is found this gives
        // null and the break step is skipped.
        BlockPos pot = nearest(raid, player.blockPosition(), Blocks.DECORATED_POT, 96);
        if (pot != null) {
            System.out.println("> walk to the pot at " + pot.toShortString() + " and break it");
            // Moves to the pot's block centre in X and Z at its own Y before breaking it; the five
            // ticks after let the server process the break before the HUD is printed.
            player.teleportTo(raid, pot.getX() + 0.5, pot.getY(), pot.getZ() + 0.5, 0.0F, 0.0F);
            player.breakBlock(pot);
            tick(server, 5);
        }
        printHud(client);

        System.out.println("> walk back into the safe room and right-click the transfer crate");
        BlockPos spawn = new BlockPos(0, 64, 0);
        // (0, 64, 0) is both the teleport target and the centre of the crate and exit searches, so
        // those no longer depend on where the pot was.
        player.teleportTo(raid, 0.5, spawn.getY(), 0.5, 0.0F, 0.0F);
        player.useBlock(nearest(raid, spawn, ModBlocks.TRANSFER_CRATE.get(), 8));
        printScreen(client);
        System.out.println("> press " + text("gui.stealindims.crate.transfer_all"));
        press(client, "gui.stealindims.crate.transfer_all");
        // Closed before printHud, because renderFrame draws client.screen over the layers whenever
        // one is open.
        client.screen.onClose();
        printHud(client);

        System.out.println("> right-click the exit portal");
        player.useBlock(nearest(raid, spawn, ModBlocks.RAID_EXIT_PORTAL.get(), 8));
        printScreen(client);
    }

    /**
     * One server.tick() per tick; main uses 20 as one second.
     */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * Resolves a key to its displayed text, so printed labels and button matching in press agree.
     */
    public static String text(String key) {
        return Component.translatable(key).getString();
    }

    /** Clicks the button of the open screen that reads as the given key. */
    public static void press(Minecraft client, String key) {
        // Precondition: a screen must be open. Buttons are matched by their displayed text, not by
        // key, in renderables order, so when two buttons share a label the first one is pressed.
        for (var widget : client.screen.renderables) {
            if (widget instanceof Button button && button.getMessage().getString().equals(text(key))) {
                button.onPress();
                return;
            }
        }
        System.out.println("  (no such button)");
    }

    /** The nearest block of a kind within a radius, as a player looking around finds it. */
    @Nullable
    public static BlockPos nearest(ServerLevel level, BlockPos from, Block block, int radius) {
        BlockPos best = null;
        // betweenClosed reuses one mutable position, so the winner is copied with immutable()
        // before the loop moves it. Only a strictly nearer block replaces best, so on a tie the
        // first one found stays.
        for (BlockPos pos : BlockPos.betweenClosed(from.offset(-radius, -8, -radius), from.offset(radius, 8, radius))) {
            if (level.getBlockState(pos).is(block) && (best == null || pos.distSqr(from) < best.distSqr(from))) {
                best = pos.immutable();
            }
        }
        return best;
    }

    private static void printScreen(Minecraft client) {
        if (client.screen == null) {
            System.out.println("  (no screen open)");
            return;
        }
        System.out.println("  +-- screen: " + client.screen.getTitle().getString());
        // (-1, -1) puts the pointer outside the GUI, so no widget counts as hovered.
        var drawn = client.renderFrame(-1, -1);
        // Drawn text lines come first, then each drawn item stack as its count and hover name.
        drawn.texts.forEach(line -> System.out.println("  | " + line));
        drawn.items.forEach(stack -> System.out.println("  | [" + stack.getCount() + " x " + stack.getHoverName().getString() + "]"));
    }

    private static void printHud(Minecraft client) {
        System.out.println("  +-- HUD");
        client.renderFrame(-1, -1).texts.forEach(line -> System.out.println("  | " + line));
    }
}
