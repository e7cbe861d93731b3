/*
 * Registers the six arena blocks under the mod id through one deferred block register, and every
 * one of them gets the same unbreakable properties. Each DeferredBlock holds only a reference; it
 * resolves to its block once BLOCKS has handled the block RegisterEvent, so get() before that
 * point has nothing to return.
 */
package com.lorletia.stealindims;

import com.lorletia.stealindims.world.BossPortalBlock;
import com.lorletia.stealindims.world.IllagerCrankBlock;
import com.lorletia.stealindims.world.RaidExitPortalBlock;
import com.lorletia.stealindims.world.RaidPortalBlock;
import com.lorletia.stealindims.world.RaidReadyPadBlock;
import com.lorletia.stealindims.world.TransferCrateBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(StealInDimsMod.MODID);

    public static final DeferredBlock<RaidPortalBlock> RAID_PORTAL =
            BLOCKS.registerBlock("raid_portal", RaidPortalBlock::new, unbreakable());

    public static final DeferredBlock<TransferCrateBlock> TRANSFER_CRATE =
            BLOCKS.registerBlock("transfer_crate", TransferCrateBlock::new, unbreakable());

    public static final DeferredBlock<RaidReadyPadBlock> RAID_READY_PAD =
            BLOCKS.registerBlock("raid_ready_pad", RaidReadyPadBlock::new, unbreakable());

    public static final DeferredBlock<RaidExitPortalBlock> RAID_EXIT_PORTAL =
            BLOCKS.registerBlock("raid_exit_portal", RaidExitPortalBlock::new, unbreakable());

    public static final DeferredBlock<IllagerCrankBlock> ILLAGER_CRANK =
            BLOCKS.registerBlock("illager_crank", IllagerCrankBlock::new, unbreakable());

    public static final DeferredBlock<BossPortalBlock> BOSS_PORTAL =
            BLOCKS.registerBlock("boss_portal", BossPortalBlock::new, unbreakable());

    /** Arena fixtures: placed by the arena builders (or from the creative tab), never mined. */
    private static BlockBehaviour.Properties unbreakable() {
        // Hardness -1 makes the block unmineable, and a blast resistance of 3600000 is bedrock's
        // value, so explosions leave it too. A new Properties is built per call, so no two blocks
        // share one builder.
        return BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F);
    }

    private ModBlocks() {}
}
