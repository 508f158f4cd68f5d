package net.drametix.stylishbattleranks.config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a track's metadata JSON: where each rank's part of the track starts, and the control
 * points at which the music may jump to another rank.
 */
public final class SBRJsonReader {
    private static final Gson GSON = new Gson();

    private SBRJsonReader() {
    }

    public static TrackConfig read(String trackName) {
        // The track name may contain slashes, so "boss/beta" resolves to metadata/boss/beta.json.
        Path path = BattleUtils.MetadataPath.resolve(trackName + ".json");
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return parse(reader, path.toString());
        } catch (IOException exception) {
            // I/O failures are rethrown with the path in the message.
            throw new IllegalStateException("Failed to read track metadata " + path, exception);
        }
    }

    /**
     * Reads the same format from a resource location, so a resource pack can supply the file.
     */
    public static TrackConfig readResource(class_2960 location) {
        try (Reader reader = new InputStreamReader(class_310.method_1551().method_1478().open(location), StandardCharsets.UTF_8)) {
            return parse(reader, location.toString());
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read track metadata " + location, exception);
        }
    }

    private static TrackConfig parse(Reader reader, String name) {
        try {
            TrackConfig config = GSON.fromJson(reader, TrackConfig.class);
            // Gson gives null for empty input. Treating that as a parse error means callers never
            // receive a null config.
            if (config == null) {
                throw new JsonParseException("empty file");
            }
            return config;
        } catch (JsonParseException exception) {
            // Parse failures name their source; a truncated broken.json shows "broken.json" in the
            // message.
            throw new IllegalStateException("Failed to parse track metadata " + name, exception);
        }
    }

    /**
     * The fields start empty, so a file that leaves a key out keeps the empty list or map. The
     * pack's alpha.json, for example, has only ranks.
     */
    public static class TrackConfig {
        /**
         * Seconds, in ascending order.
         */
        public List<Float> controlpoints = new ArrayList<>();
        /**
         * Start second of each rank, by rank name.
         */
        public Map<String, Float> ranks = new LinkedHashMap<>();

        public int controlPointCount() {
            return controlpoints.size();
        }

        public float controlPointTime(int index) {
            return controlpoints.get(index);
        }

        /**
         * Returns the index of the first point strictly after time, or the count when none is
         * left. With points 0.5, 1.5, 2.5 and 3.5, a time of 0.5 gives 1 and 3.5 gives 4. This
         * depends on the list being ascending.
         */
        public int nextControlPointIndexAfter(float time) {
            int index = 0;
            while (index < controlpoints.size() && controlpoints.get(index) <= time) {
                index++;
            }
            return index;
        }

        /**
         * A rank the file leaves out, and NOTHING, starts where the nearest rank below it does, or
         * else the nearest above it; 0 when the file gives no rank.
         */
        public float startTimeForRank(String rank) {
            List<String> sequence = BattleUtils.STYLE_RANK_SEQUENCE;
            // An unknown name has index -1 and is clamped to 0, so it is looked up like the first
            // rank of the sequence.
            int index = Math.max(0, sequence.indexOf(rank));
            for (int below = index; below >= 0; below--) {
                if (ranks.containsKey(sequence.get(below))) {
                    return ranks.get(sequence.get(below));
                }
            }
            // Nothing was found at or below the rank. In the config alpha.json, NOTHING falls
            // through to D at 0.0, while SS already stopped at A's 3.0 below it.
            for (int above = index + 1; above < sequence.size(); above++) {
                if (ranks.containsKey(sequence.get(above))) {
                    return ranks.get(sequence.get(above));
                }
            }
            return 0.0F;
        }

        /**
         * The first later start of a higher rank in the file, which ends this rank's segment; null
         * when none follows.
         */
        @Nullable
        public Float nextRankStartTime(String rank) {
            List<String> sequence = BattleUtils.STYLE_RANK_SEQUENCE;
            float start = startTimeForRank(rank);
            // Only a start later than this rank's own start counts. In gamma.json, B starts at C's
            // 0.1 and SSS's 0.3 ends it; for NOTHING in alpha.json, D's 0.0 is skipped and C's 1.0
            // is returned.
            for (int above = sequence.indexOf(rank) + 1; above < sequence.size(); above++) {
                Float next = ranks.get(sequence.get(above));
                if (next != null && next > start) {
                    return next;
                }
            }
            return null;
        }
    }
}
