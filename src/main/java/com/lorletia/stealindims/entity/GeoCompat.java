package com.lorletia.stealindims.entity;

import net.neoforged.fml.ModList;

/**
 * Detects at runtime whether GeckoLib is loaded, so GeckoLib-dependent code is only used when it's
 * installed. The result is cached after the first check.
 */
public final class GeoCompat {

    private static Boolean available;

    private GeoCompat() {}

    /** True when GeckoLib is loaded. */
    public static boolean animationsAvailable() {
        Boolean cached = available;
        if (cached == null) {
            // ModList may be null in tests or during early loading
            cached = ModList.get() != null && ModList.get().isLoaded("geckolib");
            available = cached;
        }
        return cached;
    }

    /** Drops the cached detection result (test-only seam). */
    static void resetForTest() {
        available = null;
    }
}
