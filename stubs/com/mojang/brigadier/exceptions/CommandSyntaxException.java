// Stand-in for the host (Brigadier): not the real class.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** Host-side constructor (the real one takes an exception type and a Message). */
    public CommandSyntaxException(String message) {
        // No stack trace is kept, unlike Brigadier's default.
        super(message, null, false, false);
    }
}
