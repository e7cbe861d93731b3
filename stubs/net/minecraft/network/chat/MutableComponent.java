// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The one Component implementation: literal text or a translation key with its arguments. */
public class MutableComponent implements Component {
    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : Language.format(Language.getInstance().getOrDefault(key), args));
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, key, args);
        c.formats.addAll(formats);
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** A colour replaces the previous colour; RESET clears the formats (kept, not drawn). */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format == ChatFormatting.RESET || format.isColor()) formats.removeIf(f -> format == ChatFormatting.RESET || f.isColor());
        if (format != ChatFormatting.RESET) formats.add(format);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && formats.equals(c.formats) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, formats, siblings); }

    @Override
    public String toString() { return getString(); }
}
