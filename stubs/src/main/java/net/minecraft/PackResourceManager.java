// Stand-in for Minecraft's MultiPackResourceManager: resource pack folders over classpath assets.
package net.minecraft;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackResourceManager implements class_3300 {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackResourceManager.class);
    private static final Map<Path, FileSystem> JARS = new HashMap<>();
    // "assets" folders: <gameDir>/resourcepacks/<pack>/assets by name, then the classpath; earlier wins.
    private final List<Path> roots = new ArrayList<>();

    // A null game directory means the classpath only.
    public PackResourceManager(@Nullable Path gameDirectory) {
        Path packs = gameDirectory == null ? null : gameDirectory.resolve("resourcepacks");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            if (packs != null && Files.isDirectory(packs)) {
                try (Stream<Path> list = Files.list(packs)) {
                    // This stub takes every folder pack in resourcepacks, in name order, and skips
                    // zip packs because their assets path is no folder; Minecraft uses only the
                    // packs selected in its options, zips included, in the chosen order.
                    list.sorted().forEach(pack -> addRoot(pack.resolve("assets")));
                }
            }
            for (URL url : Collections.list((loader != null ? loader : getClass().getClassLoader()).getResources("assets"))) {
                try {
                    addRoot("jar".equals(url.getProtocol()) ? jarAssets(url) : Path.of(url.toURI()));
                } catch (Exception e) {
                    LOGGER.warn("Skipping asset root {}", url, e);
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not find resource roots", e);
        }
    }

    private static synchronized Path jarAssets(URL url) throws Exception {
        Path jar = Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
        if (!JARS.containsKey(jar)) {
            JARS.put(jar, FileSystems.newFileSystem(jar));
        }
        return JARS.get(jar).getPath("/assets");
    }

    private void addRoot(Path root) {
        Path normal = root.toAbsolutePath().normalize();
        if (Files.isDirectory(normal) && !roots.contains(normal)) {
            roots.add(normal);
        }
    }

    // The location in every root, the winning one first.
    List<class_3298> all(class_2960 location) {
        List<class_3298> found = new ArrayList<>();
        for (Path root : roots) {
            Path file = root.resolve(location.method_12836()).resolve(location.method_12832()).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                found.add(() -> Files.newInputStream(file));
            }
        }
        return found;
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 location) {
        return all(location).stream().findFirst();
    }

    // Walks assets/<ns>/<folder>/** of every namespace; the path is the part below assets/<ns>/.
    @Override
    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path nsDir : namespaces.filter(ns -> Files.isDirectory(ns.resolve(folder))).toList()) {
                    try (Stream<Path> files = Files.walk(nsDir.resolve(folder))) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = nsDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                            class_2960 location = new class_2960(nsDir.getFileName().toString(), path);
                            if (!found.containsKey(location) && filter.test(location)) {
                                found.put(location, () -> Files.newInputStream(file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Could not list {} in {}", folder, root, e);
            }
        }
        return found;
    }
}
