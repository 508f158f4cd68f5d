/*
 * Runs battle music end to end, using BattleMusicDebug snapshots. A style session started by
 * attacks must start the selected track and stop the class_1142 music begun just before it.
 * Playback must then follow rank segments as the rank rises, go muffled while a screen is open,
 * restart when the track changes, and fade out after the session ends. Waits have time limits, so
 * a stalled player fails the test instead of hanging it.
 */
package net.drametix.stylishbattleranks.sound;

import net.minecraft.class_1142;
import net.minecraft.class_310;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.utils.BattleUtils;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.await;
import static net.drametix.stylishbattleranks.TestGame.rejoin;
import static net.drametix.stylishbattleranks.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleMusicPlayerTest {
    /**
     * True only when the snapshot is active, names this track and applied rank, and its music time
     * lies in the half-open range from to to; for example, 0.5 matches 0 to 1 but 1.0 does not.
     */
    private static boolean playing(String track, String rank, float from, float to) {
        BattleMusicDebug.Snapshot snapshot = BattleMusicDebug.snapshot();
        return snapshot.active() && snapshot.track().equals(track) && snapshot.appliedRank().equals(rank)
                && snapshot.musicTime() >= from && snapshot.musicTime() < to;
    }

    @Test
    void musicFollowsStyleSessionAndRankSegments() {
        rejoin();
        // Waits up to 12 s for music from an earlier test to end, so that the start checked next
        // belongs to this test.
        await("earlier music to end", () -> !BattleUtils.isMusicPlay.get(), 12_000);
        class_1142 vanillaMusic = class_310.method_1551().method_1538();
        vanillaMusic.startPlaying();
        run("/sbr volume 1.0", "/sbr track alpha", "hold sword", "attack zombie", "hold axe", "attack zombie", "tick");
        assertTrue(BattleUtils.isMusicPlay.get());

        // alpha.json: D plays 0 to 1 s, C 1 to 2 s, control points every second from 0.5 s.
        await("rank D segment", () -> playing("alpha", "D", 0.0F, 1.0F) && !vanillaMusic.isPlaying(), 8_000);
        // A third hit raises the rank, and playback must jump into C's window from 1 to 2 s rather
        // than play on through D's.
        run("hold trident", "attack zombie");
        await("jump to rank C", () -> playing("alpha", "C", 1.0F, 2.0F), 3_000);

        run("key m");
        await("gain lowered under a screen", () -> BattleMusicDebug.snapshot().status().equals("muffled"), 2_000);
        run("esc", "/sbr track boss/beta");
        await("restart with the new track", () -> BattleMusicDebug.snapshot().track().equals("boss/beta"), 8_000);

        // Right after the 200 ticks that end the session, music is still flagged as playing; it
        // must stop within 8 s.
        run("tick 200");
        assertTrue(BattleUtils.isMusicPlay.get());
        await("fade-out after the style session", () -> !BattleUtils.isMusicPlay.get(), 8_000);
    }

    @Test
    void trackChosenDuringStyleSessionPlaysWithoutRestart() {
        rejoin();
        await("earlier music to end", () -> !BattleUtils.isMusicPlay.get(), 12_000);
        // With no track selected, attacks open the session without music. Choosing gamma
        // afterwards must start it, and it must still be active after the wait, not cut off by a
        // restart.
        ConfigInit.setSelectedTrack("");
        run("hold sword", "attack zombie", "hold axe", "attack zombie", "tick", "/sbr track gamma");
        await("music after its fade-in", () -> BattleMusicDebug.snapshot().active(), 8_000);
        run("wait 300");
        assertTrue(BattleMusicDebug.snapshot().active());
        rejoin();
    }
}
