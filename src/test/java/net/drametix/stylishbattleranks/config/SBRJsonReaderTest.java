/*
 * Checks track metadata found through TrackCatalog for the tracks TestGame sets up. The tests
 * cover rank segment starts and ends, control point lookups, resource pack selectors with and
 * without a namespace, and the error message for a file that fails to parse.
 */
package net.drametix.stylishbattleranks.config;

import java.io.IOException;
import java.nio.file.Files;

import net.drametix.stylishbattleranks.TestGame;
import net.drametix.stylishbattleranks.sound.TrackCatalog;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SBRJsonReaderTest {
    private static SBRJsonReader.TrackConfig metadata(String selector) {
        // Touching TestGame runs its static setup and starts the game before the catalog is asked.
        TestGame.run("render");
        return TrackCatalog.resolveMetadata(selector, TrackCatalog.resolveTrack(selector).orElseThrow()).orElseThrow();
    }

    @Test
    void configMetadataGivesRankSegmentsAndControlPoints() {
        // The pack's alpha.json is shadowed by the config folder's.
        SBRJsonReader.TrackConfig config = metadata("alpha");

        assertEquals(1.0F, config.startTimeForRank("C"));
        assertEquals(2.0F, config.nextRankStartTime("C"));
        // SS isn't in the file, so the nearest listed rank below it, A, gives 3.0.
        assertEquals(3.0F, config.startTimeForRank("SS"));
        // A is the highest rank the file gives, so no later start follows it.
        assertNull(config.nextRankStartTime("A"));
        assertEquals(0.0F, config.startTimeForRank("NOTHING"));
        // NOTHING starts at D's 0.0, and D's 0.0 isn't later than that start, so C's 1.0 is
        // returned.
        assertEquals(1.0F, config.nextRankStartTime("NOTHING"));
        assertEquals(4, config.controlPointCount());
        // Only strictly later points count: 0.5 is at index 0, so the next is index 1, and past
        // the last point the count, 4, comes back.
        assertEquals(1, config.nextControlPointIndexAfter(0.5F));
        assertEquals(4, config.nextControlPointIndexAfter(3.5F));
    }

    @Test
    void resourcePackMetadataServesBareAndNamespacedSelectors() {
        for (String selector : new String[]{"gamma", "demo:gamma"}) {
            SBRJsonReader.TrackConfig config = metadata(selector);
            // D is missing from gamma.json and nothing below it is listed, so the nearest rank
            // above, C, gives 0.1.
            assertEquals(0.1F, config.startTimeForRank("D"));
            // B also takes C's 0.1 as its start, and the first higher rank with a later start is
            // SSS at 0.3.
            assertEquals(0.3F, config.nextRankStartTime("B"));
            assertEquals(0.2F, config.controlPointTime(0));
        }
    }

    @Test
    void unreadableMetadataNamesItsFile() throws IOException {
        Files.writeString(TestGame.CONFIG.resolve("stylishbattleranks/metadata/broken.json"), "{\"ranks\": ");
        // Half a JSON object fails to parse, and the error must still name the file.
        IllegalStateException exception = assertThrows(IllegalStateException.class, () -> SBRJsonReader.read("broken"));
        assertTrue(exception.getMessage().contains("broken.json"), exception.getMessage());
    }
}
