/*
 * Finds music tracks in two places: audio files under the config folder BattleUtils.MusicPath, and
 * entries under stylishbattleranks/music listed by resourceManager(). Each becomes a TrackEntry
 * whose name is its path relative to the music root minus the extension. TrackSelector parses
 * selectors of the form name or namespace:name; config tracks win over resource tracks unless a
 * namespace is given. Metadata JSON is resolved in a similar order and read through SBRJsonReader.
 * Nothing is cached: every lookup scans the folder and resources again.
 */
package net.drametix.stylishbattleranks.sound;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.drametix.stylishbattleranks.config.SBRJsonReader;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.jetbrains.annotations.Nullable;

public final class TrackCatalog {
    public static final String MUSIC_RESOURCE_PREFIX = "stylishbattleranks/music";
    public static final String METADATA_RESOURCE_PREFIX = "stylishbattleranks/metadata";

    private static final String RESOURCE_SEPARATOR = "/";
    private static final String METADATA_EXTENSION = ".json";
    /**
     * Order matters here: matchingExtension returns the first suffix that matches, and
     * extensionOrder ranks flac before mp3 before ogg.
     */
    private static final List<String> AUDIO_EXTENSIONS = List.of(".flac", ".mp3", ".ogg");
    /**
     * Sorts by name, then by namespace, then by extension rank. A config entry's null namespace
     * counts as an empty string and so comes first, and song.flac precedes song.ogg.
     */
    private static final Comparator<TrackEntry> TRACK_ORDER =
            Comparator.comparing(TrackEntry::trackName)
                    .thenComparing(entry -> entry.namespace() == null ? "" : entry.namespace())
                    .thenComparingInt(entry -> extensionOrder(entry.extension()));
    /**
     * Orders metadata locations by their toString form, so findFirstResourceMetadata picks the
     * first match in that string order.
     */
    private static final Comparator<class_2960> RESOURCE_LOCATION_ORDER =
            Comparator.comparing(class_2960::toString);

    private TrackCatalog() {
    }

    public static boolean hasTrack(String selector) {
        return resolveTrack(selector).isPresent();
    }

    /**
     * Re-sorting the combined list puts config and resource tracks of the same name next to each
     * other, with the config entry first.
     */
    public static List<TrackEntry> listTracks() {
        List<TrackEntry> tracks = new ArrayList<>();
        tracks.addAll(collectConfigTracks());
        tracks.addAll(collectResourceTracks());
        return tracks.stream().sorted(TRACK_ORDER).toList();
    }

    /**
     * Builds suggestion strings in insertion order with duplicates dropped. It adds every config
     * name and every resource selector, plus a bare resource name only when exactly one resource
     * track has that name and no config track does. For example, config boss plus a:boss and
     * b:boss gives boss, a:boss, b:boss, while a:intro.ogg plus a:intro.mp3 gives a:intro once and
     * no bare intro.
     */
    public static List<String> suggestions() {
        List<TrackEntry> configTracks = collectConfigTracks();
        List<TrackEntry> resourceTracks = collectResourceTracks();
        LinkedHashSet<String> suggestions = new LinkedHashSet<>();
        Set<String> configTrackNames = configTracks.stream()
                .map(TrackEntry::trackName)
                .collect(Collectors.toSet());
        Map<String, Long> resourceTrackNameCounts = resourceTracks.stream()
                .collect(Collectors.groupingBy(TrackEntry::trackName, LinkedHashMap::new, Collectors.counting()));

        for (TrackEntry configTrack : configTracks) {
            suggestions.add(configTrack.trackName());
        }
        for (TrackEntry resourceTrack : resourceTracks) {
            suggestions.add(resourceTrack.selector());
            if (resourceTrackNameCounts.getOrDefault(resourceTrack.trackName(), 0L) == 1L
                    && !configTrackNames.contains(resourceTrack.trackName())) {
                suggestions.add(resourceTrack.trackName());
            }
        }
        return List.copyOf(suggestions);
    }

    /**
     * A blank selector gives empty. With a namespace, only resource tracks can match, and the
     * first one in TRACK_ORDER is taken, so flac beats ogg. Without a namespace, a config track is
     * preferred; otherwise the first resource track of that name across all namespaces is used.
     */
    public static Optional<TrackEntry> resolveTrack(String selector) {
        TrackSelector trackSelector = TrackSelector.parse(selector);
        if (trackSelector.trackName().isBlank()) {
            return Optional.empty();
        }
        if (trackSelector.namespace() != null) {
            return collectResourceTracks().stream()
                    .filter(trackSelector::matches)
                    .findFirst();
        }
        return findConfigTrack(trackSelector.trackName())
                .or(() -> findFirstResourceTrack(trackSelector.trackName()));
    }

    /**
     * Looks in this order. First comes a config metadata file named after the track, checked even
     * when a namespace was given, since only the name is used. Next is the exact namespace's JSON
     * resource, taking the namespace from the selector or from a resolved resource track. Last,
     * for selectors without a namespace only, comes the first matching JSON in any namespace.
     */
    public static Optional<SBRJsonReader.TrackConfig> resolveMetadata(String selector, @Nullable TrackEntry resolvedTrack) {
        TrackSelector trackSelector = TrackSelector.parse(selector);
        if (trackSelector.trackName().isBlank()) {
            return Optional.empty();
        }
        if (hasConfigMetadata(trackSelector.trackName())) {
            return Optional.of(SBRJsonReader.read(trackSelector.trackName()));
        }
        Optional<class_2960> exactResourceMetadata = resolveExactResourceMetadata(trackSelector, resolvedTrack);
        if (exactResourceMetadata.isPresent()) {
            return Optional.of(SBRJsonReader.readResource(exactResourceMetadata.get()));
        }
        if (trackSelector.namespace() != null) {
            return Optional.empty();
        }
        return findFirstResourceMetadata(trackSelector.trackName()).map(SBRJsonReader::readResource);
    }

    /**
     * Config entries open their file and others open through resourceManager(). The matching
     * location field must be set, or an IOException is thrown. The caller owns and must close the
     * returned stream.
     */
    public static InputStream openTrackStream(TrackEntry trackEntry) throws IOException {
        if (trackEntry.config()) {
            if (trackEntry.filePath() == null) {
                throw new IOException("Config track path is missing for " + trackEntry.selector());
            }
            return Files.newInputStream(trackEntry.filePath());
        }

        if (trackEntry.resourceLocation() == null) {
            throw new IOException("Resource-pack location is missing for " + trackEntry.selector());
        }
        return resourceManager().open(trackEntry.resourceLocation());
    }

    public static String missingTrackMessage(String selector) {
        return selector + " not found! Add track to " + BattleUtils.MusicPath
                + " or a resource pack under assets/<namespace>/stylishbattleranks/music";
    }

    private static Optional<TrackEntry> findConfigTrack(String trackName) {
        return collectConfigTracks().stream()
                .filter(trackEntry -> trackEntry.trackName().equals(trackName))
                .findFirst();
    }

    private static Optional<TrackEntry> findFirstResourceTrack(String trackName) {
        return collectResourceTracks().stream()
                .filter(trackEntry -> trackEntry.trackName().equals(trackName))
                .findFirst();
    }

    /**
     * Walks the folder recursively, so subfolders become part of the name: boss/theme.ogg gives
     * boss/theme. A missing folder or any walk error yields an empty list rather than an
     * exception.
     */
    private static List<TrackEntry> collectConfigTracks() {
        if (!Files.isDirectory(BattleUtils.MusicPath)) {
            return List.of();
        }
        try (Stream<Path> pathStream = Files.walk(BattleUtils.MusicPath)) {
            return pathStream
                    .filter(Files::isRegularFile)
                    .map(TrackCatalog::toConfigTrackEntry)
                    .flatMap(Optional::stream)
                    .sorted(TRACK_ORDER)
                    .toList();
        } catch (IOException | UncheckedIOException exception) {
            return List.of();
        }
    }

    /**
     * Asks method_14488 for locations under the music prefix, with a filter that keeps only
     * supported extensions, then converts and sorts each key.
     */
    private static List<TrackEntry> collectResourceTracks() {
        return resourceManager().method_14488(MUSIC_RESOURCE_PREFIX, location -> hasSupportedExtension(location.method_12832(), AUDIO_EXTENSIONS))
                .keySet()
                .stream()
                .map(TrackCatalog::toResourceTrackEntry)
                .flatMap(Optional::stream)
                .sorted(TRACK_ORDER)
                .toList();
    }

    /**
     * Takes the path relative to MusicPath with backslashes turned into slashes. Files without a
     * supported extension are dropped.
     */
    private static Optional<TrackEntry> toConfigTrackEntry(Path filePath) {
        String relativePath = toResourceStylePath(BattleUtils.MusicPath.relativize(filePath));
        return extractTrackName(relativePath, AUDIO_EXTENSIONS)
                .map(trackName -> new TrackEntry(
                        true,
                        null,
                        trackName,
                        matchingExtension(relativePath, AUDIO_EXTENSIONS),
                        filePath.normalize(),
                        null
                ));
    }

    /**
     * Keeps only paths that start with the music prefix plus a slash, and strips that prefix. So
     * stylishbattleranks/music/boss/theme.mp3 yields the name boss/theme and the extension .mp3,
     * with the namespace taken from method_12836.
     */
    private static Optional<TrackEntry> toResourceTrackEntry(class_2960 resourceLocation) {
        String path = resourceLocation.method_12832();
        String prefix = MUSIC_RESOURCE_PREFIX + RESOURCE_SEPARATOR;
        if (!path.startsWith(prefix)) {
            return Optional.empty();
        }
        String relativePath = path.substring(prefix.length());
        return extractTrackName(relativePath, AUDIO_EXTENSIONS)
                .map(trackName -> new TrackEntry(
                        false,
                        resourceLocation.method_12836(),
                        trackName,
                        matchingExtension(relativePath, AUDIO_EXTENSIONS),
                        null,
                        resourceLocation
                ));
    }

    /**
     * A namespace in the selector wins. Otherwise a resolved resource track lends its namespace.
     * Config tracks or a null track give empty, which lets the caller fall back.
     */
    private static Optional<class_2960> resolveExactResourceMetadata(TrackSelector selector, @Nullable TrackEntry resolvedTrack) {
        if (selector.namespace() != null) {
            return resolveResourceMetadata(selector.namespace(), selector.trackName());
        }
        if (resolvedTrack != null && !resolvedTrack.config() && resolvedTrack.namespace() != null) {
            return resolveResourceMetadata(resolvedTrack.namespace(), selector.trackName());
        }
        return Optional.empty();
    }

    private static Optional<class_2960> resolveResourceMetadata(String namespace, String trackName) {
        // The location is built from the namespace and stylishbattleranks/metadata/<name>.json. It
        // is returned only when method_14486 gives a present Optional.
        class_2960 resourceLocation = new class_2960(namespace, METADATA_RESOURCE_PREFIX + RESOURCE_SEPARATOR + trackName + METADATA_EXTENSION);
        return resourceManager().method_14486(resourceLocation).isPresent()
                ? Optional.of(resourceLocation)
                : Optional.empty();
    }

    /**
     * Returns the first location, in RESOURCE_LOCATION_ORDER, whose path with the metadata prefix
     * and .json removed equals the name exactly.
     */
    private static Optional<class_2960> findFirstResourceMetadata(String trackName) {
        for (class_2960 resourceLocation : resourceMetadataLocations()) {
            if (extractTrackName(resourceLocation.method_12832(), METADATA_RESOURCE_PREFIX, METADATA_EXTENSION)
                    .filter(trackName::equals)
                    .isPresent()) {
                return Optional.of(resourceLocation);
            }
        }
        return Optional.empty();
    }

    private static List<class_2960> resourceMetadataLocations() {
        return new ArrayList<>(resourceManager()
                .method_14488(METADATA_RESOURCE_PREFIX, location -> location.method_12832().endsWith(METADATA_EXTENSION))
                .keySet())
                .stream()
                .sorted(RESOURCE_LOCATION_ORDER)
                .toList();
    }

    /**
     * Checks only under MetadataPath. A name containing slashes, such as boss/theme, resolves into
     * a subfolder.
     */
    private static boolean hasConfigMetadata(String trackName) {
        return Files.exists(BattleUtils.MetadataPath.resolve(trackName + METADATA_EXTENSION));
    }

    /**
     * Strips the first matching extension: theme.ogg gives theme, and theme.wav gives empty.
     */
    private static Optional<String> extractTrackName(String path, List<String> extensions) {
        String extension = matchingExtension(path, extensions);
        if (extension == null) {
            return Optional.empty();
        }
        return Optional.of(path.substring(0, path.length() - extension.length()));
    }

    /**
     * Requires both the prefix with its slash and the extension, and returns the text between
     * them.
     */
    private static Optional<String> extractTrackName(String path, String resourcePrefix, String extension) {
        String prefix = resourcePrefix + RESOURCE_SEPARATOR;
        if (path.startsWith(prefix) && path.endsWith(extension)) {
            return Optional.of(path.substring(prefix.length(), path.length() - extension.length()));
        }
        return Optional.empty();
    }

    private static boolean hasSupportedExtension(String path, List<String> extensions) {
        return matchingExtension(path, extensions) != null;
    }

    @Nullable
    private static String matchingExtension(String path, List<String> extensions) {
        for (String extension : extensions) {
            if (path.endsWith(extension)) {
                return extension;
            }
        }
        return null;
    }

    /**
     * Known extensions rank by list position; anything else sorts last.
     */
    private static int extensionOrder(String extension) {
        int index = AUDIO_EXTENSIONS.indexOf(extension);
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /**
     * Turns Windows-style separators into slashes so config names use the same form as resource
     * paths.
     */
    private static String toResourceStylePath(Path path) {
        return path.toString().replace('\\', '/');
    }

    /**
     * Fetched anew on each call from class_310.method_1551().
     */
    private static class_3300 resourceManager() {
        return class_310.method_1551().method_1478();
    }

    /**
     * Built in two shapes. Config entries carry filePath with a null namespace and
     * resourceLocation. Resource entries carry namespace and resourceLocation with a null
     * filePath.
     */
    public record TrackEntry(
            boolean config,
            @Nullable String namespace,
            String trackName,
            String extension,
            @Nullable Path filePath,
            @Nullable class_2960 resourceLocation
    ) {
        /**
         * Config tracks show the bare name, and resource tracks show namespace:name.
         */
        public String selector() {
            return namespace == null ? trackName : namespace + ":" + trackName;
        }
    }

    private record TrackSelector(@Nullable String namespace, String trackName) {
        /**
         * Trims the input, treating null as empty, and splits at the first colon only when text
         * lies on both sides of it. So :boss and boss: stay whole with no namespace, and a:b:c
         * becomes namespace a with the name b:c.
         */
        private static TrackSelector parse(String selector) {
            String normalizedSelector = selector == null ? "" : selector.trim();
            int namespaceSeparator = normalizedSelector.indexOf(':');
            if (namespaceSeparator > 0 && namespaceSeparator < normalizedSelector.length() - 1) {
                return new TrackSelector(
                        normalizedSelector.substring(0, namespaceSeparator),
                        normalizedSelector.substring(namespaceSeparator + 1)
                );
            }
            return new TrackSelector(null, normalizedSelector);
        }

        /**
         * Config entries never match, so namespaced selectors only reach resource tracks.
         */
        private boolean matches(TrackEntry trackEntry) {
            return !trackEntry.config()
                    && namespace != null
                    && namespace.equals(trackEntry.namespace())
                    && trackName.equals(trackEntry.trackName());
        }
    }
}
