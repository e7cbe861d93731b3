// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.chat;

/** Text that can be read as a plain string. */
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) { return () -> text; }
}
