// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public ButtonBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ButtonBlock> codec() {
        return simpleCodec(ButtonBlock::new);
    }
}
