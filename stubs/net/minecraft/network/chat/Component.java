// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.chat;

/** A piece of chat text: literal or translatable contents, formats and appended siblings. */
public interface Component extends FormattedText {
    /** The text as the player reads it (translations resolved through Language), siblings included. */
    @Override
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
