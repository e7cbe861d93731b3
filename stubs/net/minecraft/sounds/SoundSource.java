// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.sounds;

/** Sound categories (volume sliders). */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

}
