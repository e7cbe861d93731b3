// Stand-in for the host (Minecraft client): not the real class.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** Fixed metrics: every char is 6 px wide, lines are 9 px high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
