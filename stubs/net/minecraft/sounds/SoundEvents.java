// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays. */
public final class SoundEvents {
    /**
     * Only these four of the game's sounds exist here.
     */
    public static final SoundEvent CROSSBOW_SHOOT = of("item.crossbow.shoot");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = of("entity.evoker.prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = of("entity.evoker.prepare_summon");
    public static final SoundEvent RAVAGER_ATTACK = of("entity.ravager.attack");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
