// Stand-in for the host (Brigadier): not the real class.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    /** Host-side constructor: the suggested texts. */
    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    /** Host-side form: the suggested texts (the real one lists Suggestion objects). */
    public List<String> getList() {
        return list;
    }
}
