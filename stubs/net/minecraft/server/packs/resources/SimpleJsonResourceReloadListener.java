// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every data/&lt;ns&gt;/&lt;directory&gt;/**.json and hands the parsed files to apply(). */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler);

    /** Host-side: gathers data/&lt;ns&gt;/&lt;directory&gt;/**.json from the class path (id ns:path without .json), then applies. */
    @Override
    public void reloadFromClasspath() {
        // Reads straight from the class path and passes ResourceManager.EMPTY and an inactive
        // profiler to apply, unlike the game, where the listener gathers these files through the
        // reload's resource manager in its prepare step and then applies them with that manager
        // and profiler.
        apply(readClasspath(gson, "data", directory), ResourceManager.EMPTY, InactiveProfiler.INSTANCE);
    }

    /**
     * Host-side: every &lt;root&gt;/&lt;ns&gt;/&lt;directory&gt;/**.json on the class path, folders or jars, parsed and keyed
     * ns:path without .json; a file that doesn't parse is logged and skipped.
     */
    public static Map<ResourceLocation, JsonElement> readClasspath(Gson gson, String root, String directory) {
        Map<ResourceLocation, JsonElement> found = new HashMap<>();
        try {
            var roots = Thread.currentThread().getContextClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    try (FileSystem fs = FileSystems.newFileSystem(Path.of(jar.toURI()))) {
                        readTree(gson, fs.getPath("/" + root), directory, found);
                    }
                } else {
                    readTree(gson, Path.of(url.toURI()), directory, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't list " + root + " on the class path", e);
        }
        return found;
    }

    private static void readTree(Gson gson, Path data, String directory, Map<ResourceLocation, JsonElement> found) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> list = Files.list(data)) {
            namespaces = list.filter(Files::isDirectory).toList();
        }
        for (Path nsDir : namespaces) {
            String namespace = nsDir.getFileName().toString().replace("/", "");
            Path dir = nsDir.resolve(directory);
            if (!Files.isDirectory(dir)) continue;
            List<Path> files;
            try (Stream<Path> walk = Files.walk(dir)) {
                files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                String path = dir.relativize(file).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path.substring(0, path.length() - 5));
                try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    JsonElement json = gson.fromJson(reader, JsonElement.class);
                    if (json == null) throw new JsonParseException("empty file");
                    if (found.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                } catch (RuntimeException e) {
                    LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
                }
            }
        }
    }
}
