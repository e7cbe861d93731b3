/*
 * Defines the mod's common config, which holds one switch for whether the S difficulty can be
 * selected. It also exposes a reader that still answers when called before the config has loaded.
 */
package com.lorletia.stealindims;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class StealInDimsConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue S_DIFFICULTY_PLAYABLE = BUILDER
            .comment("Whether the S difficulty can be selected on the raid select screen.",
                    "S is the difficulty the mansion's boss chamber belongs to; the portal in the",
                    "statue's dark room only opens for it.")
            .define("sDifficultyPlayable", true);

    /**
     * The spec is built from whatever was defined on BUILDER before this line, so a value defined
     * later would not be part of it.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private StealInDimsConfig() {}

    /**
     * Returns true, the declared default, when the value is read before loading and get() throws
     * IllegalStateException.
     */
    public static boolean sDifficultyPlayable() {
        try {
            return S_DIFFICULTY_PLAYABLE.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }
}
