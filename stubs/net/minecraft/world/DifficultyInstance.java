// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /**
     * Ignores the times and moon brightness the game uses for effective difficulty.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
