// Stand-in helper with no host counterpart: finds data and asset files on the class path.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

public final class ClassPathResources {
    private ClassPathResources() {
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClassPathResources.class.getClassLoader();
    }

    /** Every copy of one resource path on the class path, e.g. "data/ashes/tags/block/x.json". */
    public static List<URL> all(String path) {
        try {
            return Collections.list(loader().getResources(path));
        } catch (IOException e) {
            return List.of();
        }
    }

    public static JsonElement readJson(URL url) {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }

    /** Files root/<ns>/dir/<path>.json (dir may be nested); ids are ns:path, later copies first-found win. */
    public static Map<ResourceLocation, URL> listJson(String root, String dir) {
        Map<ResourceLocation, URL> out = new LinkedHashMap<>();
        for (URL base : all(root + "/")) {
            try {
                if ("file".equals(base.getProtocol())) {
                    Path rootDir = Path.of(base.toURI());
                    try (Stream<Path> nss = Files.list(rootDir)) {
                        for (Path ns : (Iterable<Path>) nss::iterator) {
                            Path d = ns.resolve(dir);
                            if (!Files.isDirectory(d)) continue;
                            try (Stream<Path> files = Files.walk(d)) {
                                for (Path f : (Iterable<Path>) files::iterator) {
                                    String rel = d.relativize(f).toString().replace(File.separatorChar, '/');
                                    if (rel.endsWith(".json")) {
                                        out.putIfAbsent(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(),
                                                rel.substring(0, rel.length() - 5)), f.toUri().toURL());
                                    }
                                }
                            }
                        }
                    }
                } else if (base.openConnection() instanceof JarURLConnection jar) {
                    for (Enumeration<JarEntry> e = jar.getJarFile().entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        String[] parts = name.split("/", 3);
                        if (parts.length == 3 && parts[0].equals(root) && parts[2].startsWith(dir + "/") && name.endsWith(".json")) {
                            String p = parts[2].substring(dir.length() + 1);
                            out.putIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[1], p.substring(0, p.length() - 5)),
                                    URI.create("jar:" + jar.getJarFileURL() + "!/" + name).toURL());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot list " + base, e);
            }
        }
        return out;
    }

    public static List<JsonElement> readAll(String path) {
        List<JsonElement> out = new ArrayList<>();
        for (URL url : all(path)) out.add(readJson(url));
        return out;
    }
}
