// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** A text style: an RGB colour and formats (bold, italic...). Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    @Nullable
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** Host-side: the RGB colour, or null (real: a TextColor). */
    @Nullable
    public Integer getColorValue() { return color; }

    public boolean isBold() { return formats.contains(ChatFormatting.BOLD); }

    public boolean isItalic() { return formats.contains(ChatFormatting.ITALIC); }

    public boolean isEmpty() { return color == null && formats.isEmpty(); }

    public Style withColor(int rgb) { return new Style(rgb, formats); }

    public Style withColor(@Nullable ChatFormatting format) {
        return format == null || format.getColor() == null ? new Style(null, formats) : withColor(format.getColor());
    }

    public Style withBold(@Nullable Boolean bold) { return with(ChatFormatting.BOLD, Boolean.TRUE.equals(bold)); }

    public Style withItalic(@Nullable Boolean italic) { return with(ChatFormatting.ITALIC, Boolean.TRUE.equals(italic)); }

    private Style with(ChatFormatting format, boolean on) {
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (on) next.add(format);
        else next.remove(format);
        return new Style(color, next);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? withColor(format) : with(format, true);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && java.util.Objects.equals(color, s.color) && formats.equals(s.formats);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, formats); }
}
