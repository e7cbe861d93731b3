/*
 * The mod loader constructs this entry point with the mod event bus and container. The constructor
 * hands every deferred register to the mod bus and registers the common config. It also hooks
 * creative tab filling, entity attribute creation and payload registration onto that same bus.
 * Listeners for data reload, command registration and raid server events go on the NeoForge game
 * bus instead, because those events fire there and not on the mod bus.
 */
package com.lorletia.stealindims;

import com.lorletia.stealindims.command.MojinUnlockCommand;
import com.lorletia.stealindims.entity.ModEntities;
import com.lorletia.stealindims.entity.OverworldWatcher;
import com.lorletia.stealindims.net.ModNetwork;
import com.lorletia.stealindims.raid.RaidServerEvents;
import com.lorletia.stealindims.raid.RaidThemeRegistry;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;

@Mod(StealInDimsMod.MODID)
public class StealInDimsMod {
    public static final String MODID = "stealindims";
    public static final Logger LOGGER = LogUtils.getLogger();

    public StealInDimsMod(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(this::buildCreativeTabs);
        modBus.addListener(this::registerEntityAttributes);
        modBus.addListener(ModNetwork::register);
        // A COMMON config loads on both the client and the server, so either side can read
        // StealInDimsConfig.
        container.registerConfig(ModConfig.Type.COMMON, StealInDimsConfig.SPEC);

        NeoForge.EVENT_BUS.addListener(RaidThemeRegistry::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(MojinUnlockCommand::onRegisterCommands);
        // register(Class) subscribes the class's static @SubscribeEvent methods, unlike
        // addListener, which binds a single method reference.
        NeoForge.EVENT_BUS.register(RaidServerEvents.class);
    }

    /**
     * Supplies the attribute set for the watcher entity type; a living entity type without one
     * registered here fails when it is created.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.OVERWORLD_WATCHER.get(), OverworldWatcher.createAttributes().build());
    }

    /**
     * Runs once for each creative tab. Only three vanilla tabs get entries, and any other tab key
     * is left unchanged. The holders resolve here because registration has finished before tab
     * contents are built.
     */
    private void buildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModBlocks.RAID_PORTAL.get());
            event.accept(ModBlocks.TRANSFER_CRATE.get());
            event.accept(ModBlocks.RAID_READY_PAD.get());
            event.accept(ModBlocks.RAID_EXIT_PORTAL.get());
            event.accept(ModBlocks.ILLAGER_CRANK.get());
            event.accept(ModBlocks.BOSS_PORTAL.get());
        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ModItems.THIEF_MARK.get());
            event.accept(ModItems.MASTER_KEY.get());
        } else if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(ModItems.TOP_EVOKER_SPAWN_EGG.get());
        }
    }
}
