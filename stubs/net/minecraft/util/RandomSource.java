// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util;

import net.minecraft.core.BlockPos;

/** A seeded random source; the same seed gives the same sequence. */
public interface RandomSource {
    /**
     * The game seeds create() from RandomSupport's unique-seed generator, not the nano clock.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) { return new Simple(seed); }

    /** Real: returns a PositionalRandomFactory; the mod only calls at(pos) on it. */
    Positional forkPositional();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    /** Host-side name of the game's PositionalRandomFactory: one deterministic source per position. */
    interface Positional {
        RandomSource at(int x, int y, int z);

        default RandomSource at(BlockPos pos) { return at(pos.getX(), pos.getY(), pos.getZ()); }
    }

    /** Host-side implementation: a 48-bit linear congruential generator. */
    final class Simple implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;

        public Simple(long seed) { this.seed = (seed ^ MULTIPLIER) & MASK; }

        private int next(int bits) {
            seed = seed * MULTIPLIER + 0xBL & MASK;
            return (int) (seed >>> 48 - bits);
        }

        @Override
        public Positional forkPositional() {
            long base = nextLong();
            return (x, y, z) -> {
                long h = (long) x * 3129871L ^ (long) z * 116129781L ^ y;
                h = h * h * 42317861L + h * 11L;
                return new Simple(base ^ h >> 16);
            };
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits, value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public long nextLong() { return ((long) next(32) << 32) + next(32); }

        @Override
        public boolean nextBoolean() { return next(1) != 0; }

        @Override
        public float nextFloat() { return next(24) * 5.9604645E-8F; }
    }
}
