// Stand-in for the host (Minecraft): not the real class.
package net.minecraft;

import java.util.List;

import net.minecraft.util.RandomSource;

/** Miscellaneous helpers. */
public final class Util {
    private Util() {}

    /** Fisher–Yates with the given source, so a seed gives the same order. */
    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size(); i > 1; i--) {
            int j = random.nextInt(i);
            list.set(j, list.set(i - 1, list.get(j)));
        }
    }

}
