// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return null; // no serialization in the stand-in
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        /**
         * Both values are ignored; Minecraft stores them as the block's destroy time and explosion
         * resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean isAir() {
            return owner == Blocks.AIR;
        }

        public Collection<Property<?>> getProperties() {
            return owner.getStateDefinition().getProperties();
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return property.getValueClass().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            if (!property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            }
            Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
            changed.put(property, value);
            return owner.getStateDefinition().state(changed);
        }

        /** Solid for movement: anything with collision. */
        public boolean blocksMotion() {
            return !isAir() && owner.hasCollision;
        }

        /**
         * Any colliding block counts as sturdy on every face here; Minecraft checks the block's
         * support shape for that face.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            return blocksMotion();
        }

        /**
         * Full cube or nothing here; Minecraft gives slabs, stairs, fences and the like their own
         * shapes.
         */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return blocksMotion() ? Shapes.block() : Shapes.empty();
        }

        /**
         * Always empty; in Minecraft waterlogged states give water.
         */
        public FluidState getFluidState() {
            return FluidState.EMPTY;
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return owner.useWithoutItem((BlockState) this, level, hitResult.getBlockPos(), player, hitResult);
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                out.append('[');
                String sep = "";
                for (Property<?> property : getProperties()) {
                    out.append(sep).append(property.getName()).append('=').append(values.get(property));
                    sep = ",";
                }
                out.append(']');
            }
            return out.toString();
        }
    }
}
