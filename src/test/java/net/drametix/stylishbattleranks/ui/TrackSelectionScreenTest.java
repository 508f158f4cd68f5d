/*
 * Drives the track selection screen through scripted input. The tests cover search by name and by
 * artist tag, the details panel with pause and resume, seeking by clicking the timeline, applying
 * a track, artwork, and keeping the browsed track across resize, refresh and reopen. Each test
 * starts at 960 by 540 with no screen open and no selected track, opens the selector with m, and
 * waits up to 5 s for gamma's title to render.
 */
package net.drametix.stylishbattleranks.ui;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.sound.TrackPreviewPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.await;
import static net.drametix.stylishbattleranks.TestGame.click;
import static net.drametix.stylishbattleranks.TestGame.run;
import static net.drametix.stylishbattleranks.TestGame.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TrackSelectionScreenTest {
    @BeforeEach
    void openSelector() {
        run("resize 960 540");
        if (class_310.method_1551().field_1755 != null) {
            run("esc");
        }
        ConfigInit.setSelectedTrack("");
        run("key m");
        await("track details", () -> shows(run("render"), "text \"Gamma Theme\""), 5_000);
    }

    @Test
    void searchesByNameAndByMetadata() {
        // The query matches part of a selector: boss finds boss/beta but not alpha.
        List<String> byName = run("type boss", "tick", "render");
        assertTrue(shows(byName, "text \"Beta Theme\""));
        assertFalse(shows(byName, "Alpha Theme"));

        run("esc", "key m");
        List<String> byArtist = run("type flac artist", "tick", "render");
        assertTrue(shows(byArtist, "text \"Flac Artist - Flac Album\""));
        assertFalse(shows(byArtist, "Gamma Theme"));
    }

    @Test
    void detailsPreviewSeekAndApply() {
        click("Alpha Theme");
        List<String> details = run("render");
        assertTrue(shows(details, "text \"OGG\""));
        // alpha's rank start times are shown as minutes and seconds. In a 4 s track, A and every
        // rank above it start at 0:03.
        assertTrue(shows(details, "text \"D 0:00, C 0:01, B 0:02, A 0:03, S 0:03, SS 0:03, SSS 0:03\""));
        await("preview", () -> TrackPreviewPlayer.snapshot().active(), 3_000);

        run("tick");
        click("Pause");
        await("pause", () -> TrackPreviewPlayer.snapshot().paused(), 1_000);
        run("tick");
        click("Resume");
        await("resume", () -> !TrackPreviewPlayer.snapshot().paused(), 1_000);

        // Finds the timeline bar in the render output by its fill colour; the groups are its left,
        // top and right coordinates.
        Matcher timeline = Pattern.compile("fill (\\d+),(\\d+) to (\\d+),\\d+ color #50000000").matcher(String.join("\n", run("render")));
        assertTrue(timeline.find());
        // Clicks halfway along the bar, 2 below its top. For example, a bar from 100 to 300 gives
        // 200, which is second 2 of the 4 s alpha.
        int middle = (Integer.parseInt(timeline.group(1)) + Integer.parseInt(timeline.group(3))) / 2;
        run("click " + middle + " " + (Integer.parseInt(timeline.group(2)) + 2));
        await("seek to the middle", () -> TrackPreviewPlayer.snapshot().active() && TrackPreviewPlayer.snapshot().currentSecond() >= 2.0F, 3_000);

        // Apply writes alpha to ConfigInit and leaves the screen open, because the next render
        // still shows the In use label.
        click("Apply");
        assertEquals("alpha", ConfigInit.selectedTrack());
        assertTrue(shows(run("render"), "text \"In use\""));
        run("tick");
        click("Stop");
        assertFalse(TrackPreviewPlayer.snapshot().active());
    }

    @Test
    void artworkRefreshResizeAndReopenKeepTheBrowsedTrack() {
        click("Beta Theme");
        // The artwork id must start with minecraft:dynamic/sbr_track_art/ and the selector with
        // its slash turned into an underscore; only that prefix is matched.
        await("artwork", () -> shows(run("render"), "image minecraft:dynamic/sbr_track_art/boss_beta_"), 3_000);

        click("Search by name, artist or album");
        // The query text and its filtered list must survive the shrink to 700 by 500 and the
        // refresh.
        run("type beta", "tick", "resize 700 500");
        click("Refresh");
        List<String> resized = run("tick", "render");
        assertTrue(shows(resized, "text \"beta\""));
        assertFalse(shows(resized, "Alpha Theme"));

        List<String> reopened = run("esc", "key m", "render");
        assertTrue(shows(reopened, "text \"boss/beta\""));
    }
}
