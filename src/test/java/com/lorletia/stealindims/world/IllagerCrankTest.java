/*
 * Tests the crank block and its block entity on the shared test server: the facing chosen at
 * placement follows the player's yaw, and the stage counter advances, wraps and survives an NBT
 * save and load.
 */
package com.lorletia.stealindims.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.lorletia.stealindims.ModBlocks;
import com.lorletia.stealindims.ModItems;
import com.lorletia.stealindims.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class IllagerCrankTest {

    /** Job 19: a crank placed by a player faces them, and its block entity keeps its stage through save and load. */
    @Test
    void placedCrankFacesThePlayerAndKeepsItsStage() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "Ivo");
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(4, 64, 4);
        // In Minecraft a yaw of 0 faces south and 90 faces west, so the expected facings are north
        // and then east; the second placement replaces the first at the same spot.
        for (float yaw : new float[] {0.0F, 90.0F}) {
            player.setYRot(yaw);
            BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND,
                    new ItemStack(ModItems.ILLAGER_CRANK.get()), new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            BlockState state = ModBlocks.ILLAGER_CRANK.get().getStateForPlacement(context);
            assertEquals(player.getDirection().getOpposite(), state.getValue(HorizontalDirectionalBlock.FACING));
            player.placeBlock(pos, state);
        }
        assertEquals(Direction.EAST, level.getBlockState(pos).getValue(HorizontalDirectionalBlock.FACING));
        IllagerCrankBlockEntity crank = assertInstanceOf(IllagerCrankBlockEntity.class, level.getBlockEntity(pos));
        assertEquals(0, crank.stage());
        crank.advance(4);
        // advance returns the new stage, so the second step of four stops gives 2.
        assertEquals(2, crank.advance(4));
        CompoundTag saved = crank.saveWithoutMetadata(level.registryAccess());
        // The fresh entity at the same position and state gets its stage only from the saved tag.
        IllagerCrankBlockEntity loaded = new IllagerCrankBlockEntity(pos, level.getBlockState(pos));
        loaded.loadWithComponents(saved, level.registryAccess());
        assertEquals(2, loaded.stage());
    }

    /** The stage wraps around the number of stops, and a crank with no stops stays at stage 0. */
    @Test
    void stageWrapsAroundItsStops() {
        // The server is started for its side effect before the block registry is read.
        TestHost.server();
        IllagerCrankBlockEntity crank = new IllagerCrankBlockEntity(BlockPos.ZERO, ModBlocks.ILLAGER_CRANK.get().defaultBlockState());
        assertEquals(1, crank.advance(3));
        assertEquals(2, crank.advance(3));
        // With three stops the stage goes 1, 2, then wraps to 0.
        assertEquals(0, crank.advance(3));
        assertEquals(0, crank.advance(0));
    }
}
