// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The server's player. Host-side members let the example act as the player would (click, break, respawn). */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Host-side: every chat / action-bar line shown to this player, as plain text. */
    public final List<String> messages = new ArrayList<>();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable
    private BlockPos respawnPosition;
    private int containerCounter;

    /** Host-side constructor (the real one also takes client information). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Each tick the player picks up the stacks lying within reach, and the open menu is checked and sent to the client. */
    @Override
    public void tick() {
        super.tick();
        for (ItemEntity drop : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            // Unlike the game, a drop's pickup delay and owner are not checked here.
            if (drop.isAlive() && getInventory().add(drop.getItem()) && drop.getItem().isEmpty()) drop.discard();
        }
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "") + message.getString();
        messages.add(line);
        System.out.println(getGameProfile().getName() + (actionBar ? " " : " [chat] ") + line);
    }

    /** Moves the player; into another level: leaves the old one, joins the new one, then posts PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        if (newLevel == from) return;
        from.removeEntity(this);
        setLevel(newLevel);
        newLevel.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), newLevel.dimension()));
    }

    /** Puts the player in another level with no event (as the game's own moves of a player do). */
    public void setServerLevel(ServerLevel level) {
        serverLevel().removeEntity(this);
        setLevel(level);
        level.addFreshEntity(this);
    }

    /** Opens the server menu, then (one process) the client menu from its MenuType and the screen registered for it. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // Unlike the game's openMenu, this sends no open-screen packet and posts no
        // PlayerContainerEvent.Open.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player == this) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
            AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, getInventory(), buf);
            menu.setRemote(clientMenu);
            minecraft.setScreen(MenuScreens.create(menu.getType(), clientMenu, getInventory(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        // The game also sends a close packet and posts PlayerContainerEvent.Close.
        super.closeContainer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player == this) minecraft.setScreen(null);
    }

    @Nullable
    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    /** Posts PlayerSetSpawnEvent; cancelling keeps the old spawn point. */
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos position, float angle,
                                   boolean forced, boolean sendMessage) {
        if (NeoForge.EVENT_BUS.post(new PlayerSetSpawnEvent(this, dimension, position, forced)).isCanceled()) return;
        // Angle, forced and sendMessage are not stored or acted on here; the game keeps angle and
        // forced.
        this.respawnDimension = position == null ? Level.OVERWORLD : dimension;
        this.respawnPosition = position;
    }

    // ---- host-side actions

    /** Host-side right-click on a block with an empty hand: RightClickBlock, then the block's useWithoutItem. */
    public InteractionResult useBlock(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        return level().getBlockState(pos).useWithoutItem(level(), this, hit);
    }

    /** Host-side: BreakEvent, then the block is removed unless cancelled; whether it was broken. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, this)).isCanceled()) return false;
        return level().removeBlock(pos, false);
    }

    /** Host-side: EntityPlaceEvent, then the block is placed unless cancelled; whether it was placed. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, this)).isCanceled()) return false;
        return level().setBlock(pos, state, 3);
    }

    /**
     * Host-side respawn after death: a new player with the same profile at the respawn point (or the overworld
     * spawn), with the copyOnDeath attachments and the persistent data, in place of this one; posts
     * PlayerRespawnEvent and returns the new player.
     */
    public ServerPlayer respawn() {
        ServerLevel target = server.getLevel(respawnDimension);
        BlockPos pos = respawnPosition;
        // Unlike the game, this doesn't check that a bed or anchor is still at the saved point.
        if (target == null || pos == null) {
            target = server.overworld();
            pos = target.getSharedSpawnPos();
        }
        ServerPlayer fresh = new ServerPlayer(server, target, getGameProfile());
        fresh.moveTo(pos, 0.0F, 0.0F);
        fresh.respawnDimension = respawnDimension;
        fresh.respawnPosition = respawnPosition;
        // All persistent data is merged here; the game copies only its PlayerPersisted entry.
        fresh.getPersistentData().merge(getPersistentData());
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments().entrySet()) {
            copyAttachment(fresh, entry.getKey(), entry.getValue());
        }
        serverLevel().removeEntity(this);
        server.getPlayerList().replace(this, fresh);
        target.addFreshEntity(fresh);
        if (Minecraft.getInstance().player == this) Minecraft.getInstance().player = fresh;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    @SuppressWarnings("unchecked")
    private <T> void copyAttachment(ServerPlayer fresh, AttachmentType<T> type, Object value) {
        if (type.copyOnDeath()) fresh.setData(type, type.copy((T) value, server.registryAccess()));
    }
}
