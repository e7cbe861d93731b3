/*
 * Checks the world rules that hold inside a raid level, using the test server from TestHost.
 * inLobby joins a player and sends a StartRaidPayload, which moves them into a raid dimension. The
 * tests then drive breaking, placing, explosions, respawn points, ender chest use and mob deaths
 * through player actions or events posted straight to the NeoForge bus. Most tests set a raid case
 * beside an overworld or untagged control, so a rule is shown to apply only in raids. Every player
 * is logged out after each test, so one test's sessions cannot leak into the next.
 */
package com.lorletia.stealindims.raid;

import static com.lorletia.stealindims.example.StealInDimsExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorletia.stealindims.TestHost;
import com.lorletia.stealindims.example.StealInDimsExample;
import com.lorletia.stealindims.net.StartRaidPayload;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

class RaidWorldRulesTest {

    /**
     * Each test instance reads the server from TestHost; the player list and levels live on that
     * server, not on the test.
     */
    private final MinecraftServer server = TestHost.server();

    @AfterEach
    void logoutAll() {
        // The list is copied first because logging out removes the player from the live list, and
        // removing from it while iterating would throw or skip players.
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server::logout);
    }

    /** A player seated in a new C lobby on Old Vaults, standing in the safe room. */
    private ServerPlayer inLobby(String name) {
        ServerPlayer player = TestHost.join(server, name);
        // Difficulty travels as its ordinal, so this int depends on RaidDifficulty's declaration
        // order. The check below runs right away, so it relies on the payload being handled before
        // sendToServer returns.
        PacketDistributor.sendToServer(new StartRaidPayload(RaidDifficulty.C.ordinal(), "old_vaults"));
        assertTrue(RaidDimensions.isRaidDimension(player.level().dimension()));
        return player;
    }

    private static List<ItemStack> dropsAround(ServerLevel level, BlockPos pos) {
        // new AABB(pos) is the single block; inflate(1.5) widens each side by 1.5, giving a box
        // four blocks across centred on it, so slightly scattered drops are still found.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5)).stream().map(ItemEntity::getItem).toList();
    }

    @Test // in a raid level stone refuses to break; a decorated pot breaks and drops the loot of the session seed at its position
    void onlyPotsBreakAndDropSeededLoot() {
        ServerPlayer player = inLobby("Hal");
        ServerLevel raid = player.serverLevel();
        RaidSession session = RaidSessionManager.sessionOf(player);
        BlockPos stone = RaidArena.safeRoomSpawn().offset(2, 0, 0);
        raid.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Both a false result and the stone still standing are checked, so a break that is
        // reported as refused but still happens would fail.
        assertFalse(player.breakBlock(stone));
        assertTrue(raid.getBlockState(stone).is(Blocks.STONE));

        BlockPos pot = StealInDimsExample.nearest(raid, session.geometry().mapSpawn(), Blocks.DECORATED_POT, 96);
        // The expected loot is worked out from theme, difficulty, seed and position before the pot
        // breaks, so the drop must be reproducible from those values alone.
        List<ItemStack> expected = RaidLootGenerator.forPot(session.theme(), session.difficulty(), session.seed(), pot);
        player.breakBlock(pot);
        assertTrue(raid.getBlockState(pot).isAir());
        List<ItemStack> dropped = dropsAround(raid, pot);
        assertFalse(dropped.isEmpty());
        assertEquals(expected.size(), dropped.size());
        // Stacks are compared index by index, so the drop entities must come back in the same
        // order as the generated list.
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(ItemStack.matches(expected.get(i), dropped.get(i)), dropped.get(i) + " vs " + expected.get(i));
            assertTrue(RaidLootMark.isMarked(dropped.get(i)));
        }
    }

    @Test // in a raid level nothing is placed, explosions break nothing and no spawn point is set; the overworld keeps all of them
    void noPlacingExplosionsOrSpawnPointInRaid() {
        ServerPlayer raider = inLobby("Ivy");
        ServerLevel raid = raider.serverLevel();
        BlockPos spot = RaidArena.safeRoomSpawn().offset(2, 0, 0);
        BlockState stone = Blocks.STONE.defaultBlockState();
        assertFalse(raider.placeBlock(spot, stone));
        assertTrue(raid.getBlockState(spot).isAir());
        // The list must be mutable because the explosion handler is expected to empty it; an
        // immutable List.of here would throw on removal.
        List<BlockPos> blasted = new ArrayList<>(List.of(spot.below()));
        // The event is posted directly instead of causing a real explosion, so only the handling
        // of the affected block list is exercised.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(raid, blasted, new ArrayList<>()));
        assertTrue(blasted.isEmpty());
        // The forced flag is set, yet the position must still be rejected, leaving no respawn
        // point at all.
        raider.setRespawnPosition(raid.dimension(), spot, 0F, true, false);
        assertNull(raider.getRespawnPosition());

        // A second player who stays in the overworld is the control: the same actions must all
        // succeed there.
        ServerPlayer home = TestHost.join(server, "Jon");
        BlockPos ground = new BlockPos(6, 64, 6);
        assertTrue(home.placeBlock(ground, stone));
        assertTrue(home.breakBlock(ground));
        List<BlockPos> homeBlasted = new ArrayList<>(List.of(ground));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(server.overworld(), homeBlasted, new ArrayList<>()));
        // Outside raids the blast list must come back unchanged, with the same single position.
        assertEquals(List.of(ground), homeBlasted);
        home.setRespawnPosition(Level.OVERWORLD, ground, 0F, true, false);
        assertEquals(ground, home.getRespawnPosition());
    }

    @Test // the safe room's ender chest opens while WAITING and is locked once the raid has started
    void enderChestLockedAfterWaiting() {
        ServerPlayer player = inLobby("Kai");
        BlockPos chest = RaidArena.safeRoomEnderChest();
        assertTrue(player.serverLevel().getBlockState(chest).is(Blocks.ENDER_CHEST));
        assertFalse(rightClickCancelled(player, chest));
        // After the ready pad, 17 × 20 = 340 server ticks run (17 seconds at 20 ticks per second),
        // which the next assertion requires to be enough to reach STARTED.
        player.useBlock(RaidArena.safeRoomReadyPad());
        StealInDimsExample.tick(server, 17 * 20);
        assertEquals(RaidSession.Phase.STARTED, RaidSessionManager.sessionOf(player).phase());
        assertTrue(rightClickCancelled(player, chest));
        // A real use follows the event check, so the locked message sent to the player is also
        // verified.
        player.useBlock(chest);
        assertEquals(text("message.stealindims.ender_chest_locked"), TestHost.lastMessage(player));
    }

    /**
     * Builds a hit at the block's centre on its top face and posts the right-click event straight
     * to the bus, reading cancellation from the returned event; only the event handlers are
     * tested, not the full click.
     */
    private static boolean rightClickCancelled(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled();
    }

    @Test // a mob tagged stealindims_raid_mob killed in a raid level drops marked loot; an untagged one drops plain loot
    void raidMobDropsAreMarked() {
        // The raid level is used directly, with no player or session, so only the mob tag decides
        // how drops are treated.
        ServerLevel raid = server.getLevel(RaidDimensions.OVERWORLD_RAID);
        var timeout = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("stealindims", "raid_timeout"));
        // The damage type is looked up in the level's registry, and getHolderOrThrow fails the
        // test if stealindims:raid_timeout is not registered.
        DamageSource kill = new DamageSource(raid.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(timeout));
        BlockPos raiderAt = new BlockPos(20, 64, 20);
        // The two spots are 20 blocks apart on each axis, far beyond the 1.5-block search boxes,
        // so each zombie's drops are counted only once.
        BlockPos plainAt = new BlockPos(40, 64, 40);
        for (BlockPos at : List.of(raiderAt, plainAt)) {
            Zombie zombie = EntityType.ZOMBIE.create(raid);
            zombie.moveTo(at, 0F, 0F);
            // Comparing references works because the loop walks the same two BlockPos objects that
            // were created above.
            if (at == raiderAt) {
                zombie.addTag("stealindims_raid_mob");
            }
            raid.addFreshEntity(zombie);
            // 1000 damage is far more than a zombie's health, so each zombie dies in one hit and
            // drops its loot at once.
            zombie.hurt(kill, 1000F);
        }
        List<ItemStack> marked = dropsAround(raid, raiderAt);
        List<ItemStack> plain = dropsAround(raid, plainAt);
        assertFalse(marked.isEmpty());
        assertTrue(marked.stream().allMatch(RaidLootMark::isMarked));
        assertFalse(plain.isEmpty());
        assertTrue(plain.stream().noneMatch(RaidLootMark::isMarked));
    }
}
