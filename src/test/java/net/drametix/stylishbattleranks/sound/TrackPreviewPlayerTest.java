/*
 * Calls TrackPreviewPlayer directly to check seeking during playback and how a failed load shows
 * in the preview snapshot. Before each test a render runs and any open screen is closed with esc.
 */
package net.drametix.stylishbattleranks.sound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.drametix.stylishbattleranks.TestGame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.await;
import static net.drametix.stylishbattleranks.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

class TrackPreviewPlayerTest {
    private static TrackCatalog.TrackEntry alpha() {
        return TrackCatalog.resolveTrack("alpha").orElseThrow();
    }

    @BeforeEach
    void closeScreen() {
        run("render");
        if (class_310.method_1551().field_1755 != null) {
            run("esc");
        }
    }

    @Test
    void seekWhilePlayingKeepsTheNewPosition() {
        TrackPreviewPlayer.preview(alpha(), 0.0F);
        await("preview", () -> TrackPreviewPlayer.snapshot().active(), 3_000);
        // alpha lasts 4 s, so a fraction of 0.5 is second 2. The wait passes once playback reports
        // at least that second, which shows the running playback did not undo the seek.
        TrackPreviewPlayer.seekToFraction(0.5F);
        await("seek to the middle", () -> TrackPreviewPlayer.snapshot().currentSecond() >= 2.0F, 1_000);
        TrackPreviewPlayer.stop();
    }

    @Test
    void failedLoadIsReportedForTheCurrentRequestOnly() throws IOException {
        Path file = TestGame.GAME_DIR.resolve("broken.ogg");
        Files.writeString(file, "not audio");
        TrackCatalog.TrackEntry broken = new TrackCatalog.TrackEntry(true, null, "broken", ".ogg", file, null);

        TrackPreviewPlayer.preview(broken);
        // The whole snapshot must equal one whose flags are all false, whose selector is broken
        // and whose two times are 0.
        await("error snapshot", () -> TrackPreviewPlayer.snapshot().equals(
                new TrackPreviewPlayer.PreviewSnapshot(false, false, "broken", 0.0F, 0.0F, false)), 3_000);

        // the broken load waits behind the playing preview and fails after stop()
        TrackPreviewPlayer.preview(alpha());
        await("preview", () -> TrackPreviewPlayer.snapshot().active(), 3_000);
        TrackPreviewPlayer.preview(broken);
        TrackPreviewPlayer.stop();
        run("wait 300");
        // After stop() ends the preview, the queued broken load fails, but its failure must not
        // show: the selector reads empty, not broken.
        assertEquals("", TrackPreviewPlayer.snapshot().trackSelector());
    }
}
