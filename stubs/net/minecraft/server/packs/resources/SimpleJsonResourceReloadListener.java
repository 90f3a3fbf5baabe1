// Stand-in for the host's SimpleJsonResourceReloadListener: only what the mod uses.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler);

    // Nothing here profiles, so apply gets no profiler.
    public void onResourceManagerReload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> objects = new HashMap<>();
        // The manager is not used, because files come from the class path, where Minecraft lists
        // them through the resource manager across the loaded packs; a file that fails to read or
        // parse throws here instead of being logged and skipped.
        scanDirectory(manager, directory, gson, objects);
        apply(objects, manager, null);
    }

    // Reads data/<ns>/<directory>/**.json from every class path root; the id is <ns>:<path below directory>.
    public static void scanDirectory(ResourceManager manager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output) {
        try {
            for (URL url : Collections.list(SimpleJsonResourceReloadListener.class.getClassLoader().getResources("data"))) {
                Path data = Path.of(url.toURI());
                List<Path> files;
                try (Stream<Path> walk = Files.walk(data)) {
                    files = walk.filter(p -> p.toString().endsWith(".json") && p.getNameCount() > data.getNameCount() + 2
                        && p.getName(data.getNameCount() + 1).toString().equals(directory)).sorted().toList();
                }
                for (Path file : files) {
                    String ns = file.getName(data.getNameCount()).toString();
                    String path = data.resolve(ns).resolve(directory).relativize(file).toString().replace('\\', '/');
                    try (Reader reader = Files.newBufferedReader(file)) {
                        output.put(ResourceLocation.fromNamespaceAndPath(ns, path.substring(0, path.length() - 5)),
                            gson.fromJson(reader, JsonElement.class));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
