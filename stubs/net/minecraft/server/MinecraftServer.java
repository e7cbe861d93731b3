// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** One in-process server: its levels, players, data-driven registries and commands. */
public class MinecraftServer {
    /** Host-side: the server last started. */
    @Nullable
    public static MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RegistryAccess.Mutable registries = new RegistryAccess.Mutable();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Commands commands = new Commands();
    private int tickCount;
    /** Host-side: the players who left, as the game saves them (level, place, inventory, data). */
    private final Map<UUID, ServerPlayer> saved = new HashMap<>();

    /**
     * Host-side constructor: levels (overworld, nether, end and every data/&lt;ns&gt;/dimension/*.json), damage
     * types and item tags from the class-path data, the commands, and the reload listeners run over the data.
     */
    public MinecraftServer() {
        current = this;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        for (ResourceLocation id : readData("dimension").keySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.putIfAbsent(key, new ServerLevel(this, key));
        }
        var damageTypes = registries.getOrCreate(Registries.DAMAGE_TYPE);
        readData("damage_type").forEach((id, json) -> {
            JsonObject object = json.getAsJsonObject();
            float exhaustion = object.has("exhaustion") ? object.get("exhaustion").getAsFloat() : 0.0F;
            // Only message_id and exhaustion are read, with exhaustion 0 when absent; the game's
            // damage types also carry scaling, effects and a death message type.
            damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(object.get("message_id").getAsString(), exhaustion));
        });
        readData("tags/item").forEach((id, json) -> {
            List<ResourceLocation> members = new ArrayList<>();
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                String member = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                // Entries naming another tag with # are dropped here, and object entries count
                // whatever their required flag says; the game adds the referenced tag's members
                // and skips missing optional entries.
                if (!member.startsWith("#")) {
                    members.add(ResourceLocation.parse(member));
                }
            }
            TagKey.create(Registries.ITEM, id).bind(members);
        });
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : reload.getListeners()) {
            listener.reloadFromClasspath();
        }
    }

    /** The parsed data/&lt;ns&gt;/&lt;directory&gt;/**.json files on the class path, by id. */
    private static Map<ResourceLocation, JsonElement> readData(String directory) {
        return new TreeMap<>(SimpleJsonResourceReloadListener.readClasspath(new Gson(), "data", directory));
    }

    /** Host-side: one server tick (ServerTickEvent.Pre, each level, ServerTickEvent.Post). */
    public void tick() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Host-side: a player joins where they left, as saved; a new one in the overworld at (0.5, 64, 0.5). */
    public ServerPlayer login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = saved.remove(id);
        if (player == null) {
            player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
            player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        }
        playerList.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host-side: a player leaves. */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
        player.level().removeEntity(player);
        saved.put(player.getUUID(), player);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public Commands getCommands() {
        return commands;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }
}
