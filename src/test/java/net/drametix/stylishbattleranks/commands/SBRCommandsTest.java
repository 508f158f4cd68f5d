/*
 * Runs each /sbr subcommand through the test game and checks both the chat feedback and the stored
 * TOML line. Suggestions list tracks from the config music folder and from the resource pack,
 * where pack tracks appear both bare and with their namespace. A refused track and an out-of-range
 * volume must leave the previously stored value in the file.
 */
package net.drametix.stylishbattleranks.commands;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.drametix.stylishbattleranks.TestGame;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SBRCommandsTest {
    /**
     * Reads the file from disk, so each check sees what the command actually wrote there.
     */
    private static String configFile() throws IOException {
        return Files.readString(TestGame.CONFIG.resolve("stylishbattleranks-client.toml"));
    }

    @Test
    void trackCommandStoresKnownTracksOnly() throws IOException {
        assertEquals(List.of("suggestions: alpha, boss/beta, demo:gamma, gamma"), run("suggest /sbr track "));
        // Prefix matching on b keeps only boss/beta.
        assertEquals(List.of("suggestions: boss/beta"), run("suggest /sbr track b"));

        assertEquals(List.of("feedback: Battle track set to demo:gamma"), run("/sbr track demo:gamma"));
        assertTrue(configFile().contains("selectedTrack = \"demo:gamma\""));

        // nope matches no catalog entry, so the command fails and the earlier demo:gamma stays
        // stored.
        List<String> refused = run("/sbr track nope");
        assertTrue(refused.get(0).startsWith("failed: nope not found!"), refused.toString());
        assertTrue(configFile().contains("selectedTrack = \"demo:gamma\""));
    }

    @Test
    void volumeCommandStoresValuesInRange() throws IOException {
        assertEquals(List.of("feedback: Battle music volume set to 0.5"), run("/sbr volume 0.5"));
        assertTrue(configFile().contains("volumeValue = 0.5"));

        // 1.5 breaks the double argument's 0.0 to 1.0 bound before store runs, so the file keeps
        // 0.5.
        assertEquals(List.of("failed: Double must not be more than 1.0, found 1.5"), run("/sbr volume 1.5"));
        assertTrue(configFile().contains("volumeValue = 0.5"));
    }

    @Test
    void scoreCommandStoresFlag() throws IOException {
        assertEquals(List.of("feedback: Show battle score: true"), run("/sbr score true"));
        assertTrue(configFile().contains("showBattleScore = true"));
        run("/sbr score false");
        assertTrue(configFile().contains("showBattleScore = false"));
    }

    @Test
    void debugCommandStoresFlag() throws IOException {
        assertEquals(List.of("feedback: Show battle debug: true"), run("/sbr debug true"));
        assertTrue(configFile().contains("showBattleDebug = true"));
        run("/sbr debug false");
        assertTrue(configFile().contains("showBattleDebug = false"));
    }
}
