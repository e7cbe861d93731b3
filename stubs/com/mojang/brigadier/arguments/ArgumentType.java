// Stand-in for the host (Brigadier): not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Host-side form: parses one space-separated word of the typed line (the real one reads a StringReader). */
    T parse(String word) throws CommandSyntaxException;
}
