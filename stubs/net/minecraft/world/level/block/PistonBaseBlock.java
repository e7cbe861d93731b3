// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class PistonBaseBlock extends DirectionalBlock {
    public PistonBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<PistonBaseBlock> codec() {
        return simpleCodec(PistonBaseBlock::new);
    }
}
