// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

/** The en_us translations: every assets/<ns>/lang/en_us.json on the class path (missing key → the key). */
public abstract class Language {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static final Pattern VANILLA_NAME = Pattern.compile("(?:item|block|entity)\\.minecraft\\.([a-z0-9_]+)");
    private static final Map<String, String> VANILLA_GUI = Map.of("container.inventory", "Inventory", "gui.done", "Done");
    private static Language instance;

    public static synchronized Language getInstance() {
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    /** Host-side: reads every assets/<namespace>/lang/en_us.json found through the class loader. */
    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        SimpleJsonResourceReloadListener.readClasspath(new Gson(), "assets", "lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) {
                // Values are stored as written. The game's loader turns %d and %f patterns into
                // %s, but this one doesn't, so they stay literal text.
                json.getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
        });
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                String found = table.get(key);
                return found != null ? found : vanilla(key, fallback);
            }

            @Override
            public boolean has(String key) { return table.containsKey(key) || vanilla(key, null) != null; }
        };
    }

    /**
     * Host-side: the game's own en_us.json is not on the class path; the few vanilla GUI keys the mod shows
     * are named here, and vanilla item/block/entity names read as their ids in title case ("Diamond Sword").
     */
    private static String vanilla(String key, String fallback) {
        String gui = VANILLA_GUI.get(key);
        if (gui != null) return gui;
        Matcher m = VANILLA_NAME.matcher(key);
        if (!m.matches()) return fallback;
        StringBuilder out = new StringBuilder();
        for (String word : m.group(1).split("_")) {
            if (!word.isEmpty()) out.append(out.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Host-side: fills %s, %n$s and %% with the arguments (components by their text). */
    public static String format(String pattern, Object... args) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
