/*
 * Plays the configured battle track through its own OpenAL source on a single background worker,
 * fading it in and out around a polling loop that runs while the combat session reports style
 * work. `startMusic` admits one session at a time through the shared `isMusicPlay` flag.
 * `playBattleMusic` builds a plan: the decoded audio, a loudness profile per window, track
 * metadata and a fade profile. It then starts playback and polls every 50 ms to adjust gain,
 * follow rank changes on dynamic tracks and publish debug snapshots. `cleanupPlayback` always
 * releases the source, clears shared flags and restarts playback if a track reload was requested
 * meanwhile.
 */
package net.drametix.stylishbattleranks.sound;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_310;
import net.drametix.stylishbattleranks.ClientCombatSession;
import net.drametix.stylishbattleranks.StylishBattleRanks;
import net.drametix.stylishbattleranks.api.StylishBattle;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.config.SBRJsonReader;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

public final class BattleMusicPlayer {
    /**
     * One worker thread runs every playback session in order, so a restart queued from inside a
     * finishing session runs only after that session returns.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicBoolean MUSIC_PAUSED = new AtomicBoolean(false);
    /**
     * Written by callers on other threads and read by the worker's loop and cleanup, so it is
     * atomic; it stays set until cleanup consumes it with `getAndSet`.
     */
    private static final AtomicBoolean TRACK_RELOAD_REQUESTED = new AtomicBoolean(false);
    private static final float FADE_DURATION_SECONDS = 5.0F;
    private static final float FADE_STEP_SECONDS = 0.1F;
    /**
     * Poll period of the monitor loop. It also sets the pace of the screen gain easing, which
     * moves one step per poll.
     */
    private static final long PLAYBACK_POLL_INTERVAL_MS = 50L;
    /**
     * Tolerance for float comparisons against control-point and rank start times, so a position a
     * hair short of a boundary still counts as reaching it.
     */
    private static final float CONTROL_POINT_EPSILON = 0.000001F;
    /**
     * A backwards move of more than one second between polls is read as the looping source
     * wrapping to its start; smaller backwards differences are ignored.
     */
    private static final float LOOP_WRAP_THRESHOLD_SECONDS = 1.0F;
    private static final float DEFAULT_TRACK_POSITION = 0.0F;
    private static final float INITIAL_GAIN = 0.0F;
    /**
     * While muffled, the target gain is 35% of the configured maximum, for example 0.8 × 0.35 =
     * 0.28.
     */
    private static final float SCREEN_MUFFLE_GAIN_MULTIPLIER = 0.35F;
    /**
     * Fraction of the remaining gap closed per poll; from 0.8 toward 0.28 the first step gives 0.8
     * + (0.28 − 0.8) × 0.18 = 0.7064.
     */
    private static final float SCREEN_GAIN_LERP_FACTOR = 0.18F;

    private BattleMusicPlayer() {
    }

    /**
     * The compare-and-set lets only the caller that flips the flag from false to true schedule a
     * session; the flag stays true until `cleanupPlayback` clears it, so repeated calls during
     * playback do nothing.
     */
    public static void startMusic() {
        if (!BattleUtils.isMusicPlay.compareAndSet(false, true)) {
            return;
        }

        CompletableFuture.runAsync(BattleMusicPlayer::playBattleMusic, EXECUTOR);
    }

    /**
     * The flag is set before the playing check, so a running session sees it on its next poll,
     * returns from monitoring, skips the fade-out, and is restarted by cleanup with the newly
     * selected track.
     */
    public static void reloadCurrentTrack() {
        TRACK_RELOAD_REQUESTED.set(true);
        if (BattleUtils.isMusicPlay.get()) {
            return;
        }

        // Nothing is playing, so the request is dropped here: a playback started below already uses
        // the selected track, and a request left set would stop it right after its fade-in, or make
        // a later, unrelated stop trigger a restart.
        TRACK_RELOAD_REQUESTED.set(false);
        if (ClientCombatSession.get().getStyleWork() && !ConfigInit.selectedTrack().isBlank()) {
            startMusic();
        }
    }

    /**
     * Runs on the worker thread. Any exception, including a missing track, is logged rather than
     * thrown, and the finally block always releases OpenAL objects and resets shared state, even
     * when no plan was built and `playback` is still null.
     */
    private static void playBattleMusic() {
        OpenAlPlayback playback = null;
        TrackPlaybackPlan playbackPlan = null;
        try {
            playbackPlan = createPlaybackPlan();
            if (playbackPlan == null) {
                return;
            }

            playback = OpenAlPlayback.create(playbackPlan.decodedAudio());
            DynamicPlaybackState playbackState = startPlayback(playback, playbackPlan);
            // The plan is rebuilt with the dynamic state, which is null for static tracks, so
            // snapshots and the monitor loop read the same state object.
            playbackPlan = playbackPlan.withState(playbackState);
            publishSnapshot("playing", playback, playbackPlan, playbackState);
            monitorPlayback(playback, playbackPlan);
            // On a reload request the fade-out is skipped so the source stops right away in
            // cleanup and the restart is not delayed by about five seconds.
            if (!TRACK_RELOAD_REQUESTED.get()) {
                fadeOut(playback, playbackPlan.fadeProfile());
            }
        } catch (Exception exception) {
            logPlaybackError(exception);
        } finally {
            cleanupPlayback(playback);
        }
    }

    /**
     * Returns null, which ends the session quietly, when `field_1724` is null or no track is
     * selected. An unknown track name becomes an `IOException` carrying the catalog's message.
     */
    private static TrackPlaybackPlan createPlaybackPlan() throws IOException {
        if (class_310.method_1551().field_1724 == null) {
            return null;
        }

        String selectedTrack = ConfigInit.selectedTrack();
        if (selectedTrack.isBlank()) {
            return null;
        }

        TrackCatalog.TrackEntry trackEntry = TrackCatalog.resolveTrack(selectedTrack).orElseThrow(() -> new IOException(TrackCatalog.missingTrackMessage(selectedTrack)));
        DecodedAudio decodedAudio = TrackAudioLoader.load(trackEntry);
        AudioReactiveProfile reactiveProfile = AudioReactiveProfile.analyze(decodedAudio);
        TrackMetadata metadata = loadTrackMetadata(selectedTrack, trackEntry);
        FadeProfile fadeProfile = FadeProfile.of((float) ConfigInit.volumeValue());
        return new TrackPlaybackPlan(selectedTrack, decodedAudio, reactiveProfile, metadata, fadeProfile, null);
    }

    /**
     * A track with resolvable metadata becomes dynamic and rank-aware; otherwise it plays as a
     * plain loop from the start.
     */
    private static TrackMetadata loadTrackMetadata(String selectedTrack, TrackCatalog.TrackEntry trackEntry) {
        return TrackCatalog.resolveMetadata(selectedTrack, trackEntry)
                .map(TrackMetadata::dynamic)
                .orElseGet(TrackMetadata::staticTrack);
    }

    private static DynamicPlaybackState startPlayback(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan) {
        if (!playbackPlan.metadata().dynamic()) {
            return startStaticPlayback(playback, playbackPlan);
        }
        return startDynamicPlayback(playback, playbackPlan);
    }

    /**
     * Returns no state, and that null is what later marks a session as static in snapshots.
     */
    private static DynamicPlaybackState startStaticPlayback(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan) {
        playback.play();
        fadeIn(playback, playbackPlan.fadeProfile());
        return null;
    }

    /**
     * Starts at the segment for the rank current at start time, then fades in over the fade
     * profile's steps.
     */
    private static DynamicPlaybackState startDynamicPlayback(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan) {
        DynamicPlaybackState state = createDynamicPlaybackState(playbackPlan.metadata());
        playback.playFromSecond(playbackPlan.metadata().startTimeForRank(state.appliedRank));
        // Seeds the wrap check with the start position, so the first poll compares against where
        // playback actually began.
        state.lastPlaybackSecond = playbackPlan.metadata().startTimeForRank(state.appliedRank);
        fadeIn(playback, playbackPlan.fadeProfile());
        return state;
    }

    /**
     * The first control point to watch is the one after the rank's start time, so points before
     * that segment never trigger.
     */
    private static DynamicPlaybackState createDynamicPlaybackState(TrackMetadata metadata) {
        String rank = currentRankName();
        int nextControlPointIndex = metadata.nextControlPointIndexAfter(metadata.startTimeForRank(rank));
        return new DynamicPlaybackState(rank, nextControlPointIndex);
    }

    /**
     * Polls until the session's style work ends; a reload request ends it early after publishing a
     * "reload" snapshot. The rank-tracking step is skipped while the source is not playing, since
     * its offset would not advance.
     */
    private static void monitorPlayback(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan) {
        DynamicPlaybackState state = playbackPlan.state();
        while (ClientCombatSession.get().getStyleWork()) {
            if (TRACK_RELOAD_REQUESTED.get()) {
                publishSnapshot("reload", playback, playbackPlan, state);
                return;
            }

            // Called on every poll so that other music stays silenced for as long as the battle
            // track plays.
            suppressVanillaMusic();
            syncPauseState(playback, playbackPlan.fadeProfile());
            if (playbackPlan.metadata().dynamic() && playback.isPlaying()) {
                syncDynamicTrackPosition(playback, playbackPlan, state);
            }

            publishSnapshot(currentStatus(playback), playback, playbackPlan, state);
            sleepSilently(PLAYBACK_POLL_INTERVAL_MS);
        }
    }

    /**
     * Muffling takes precedence over the source's real state in the reported status.
     */
    private static String currentStatus(OpenAlPlayback playback) {
        if (shouldMuffleForScreen()) {
            return "muffled";
        }
        return playback.isPlaying() ? "playing" : "stopped";
    }

    private static void suppressVanillaMusic() {
        class_310.method_1551().method_1538().method_4859();
    }

    /**
     * Eases the gain toward the full or muffled target instead of setting it, so opening or
     * closing a screen changes volume smoothly across polls.
     */
    private static void syncPauseState(OpenAlPlayback playback, FadeProfile fadeProfile) {
        float targetGain = shouldMuffleForScreen()
                ? fadeProfile.maxGain() * SCREEN_MUFFLE_GAIN_MULTIPLIER
                : fadeProfile.maxGain();
        playback.setGain(approach(playback.currentGain(), targetGain, SCREEN_GAIN_LERP_FACTOR));
        MUSIC_PAUSED.set(false);
    }

    /**
     * Order matters: a wrap is handled first so the control-point loop starts from fresh indexes,
     * then every control point already passed is processed, then a final segment check catches
     * playback that ran past the next rank's start without a control point in between.
     */
    private static void syncDynamicTrackPosition(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state) {
        TrackMetadata metadata = playbackPlan.metadata();
        float currentTime = playback.currentSecond();

        if (hasLoopedToTrackStart(state, currentTime)) {
            currentTime = resetLoopToCurrentRank(playback, playbackPlan, state, metadata, currentTime);
        }

        while (hasReachedControlPoint(state, metadata, currentTime)) {
            currentTime = handleReachedControlPoint(playback, playbackPlan, state, metadata, currentTime);
        }

        if (hasOutrunCurrentRankSegment(state, metadata, currentTime)) {
            currentTime = loopCurrentRankSegment(playback, playbackPlan, state, metadata, currentTime);
        }

        // Stores the adjusted position, which may be a post-seek time, as the baseline for the
        // next poll's wrap check.
        state.lastPlaybackSecond = currentTime;
    }

    private static boolean hasLoopedToTrackStart(DynamicPlaybackState state, float currentTime) {
        return state.lastPlaybackSecond - currentTime > LOOP_WRAP_THRESHOLD_SECONDS;
    }

    /**
     * After a wrap, playback moves to the start of the current rank's segment rather than
     * continuing from the track start, and the rank is updated in case it changed.
     */
    private static float resetLoopToCurrentRank(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state, TrackMetadata metadata, float currentTime) {
        String currentRank = currentRankName();
        float targetTime = metadata.startTimeForRank(currentRank);
        BattleMusicDebug.logJump(playbackPlan.selectedTrack(), state.appliedRank, currentRank, currentTime, targetTime, currentTime);
        playback.seek(targetTime);
        state.appliedRank = currentRank;
        // Uses the position the source reports after the seek rather than the requested target,
        // and recomputes the next control point from it.
        float loopedTime = playback.currentSecond();
        state.nextControlPointIndex = metadata.nextControlPointIndexAfter(loopedTime);
        publishSnapshot("loop-reset", playback, playbackPlan, state);
        return loopedTime;
    }

    /**
     * False once the index passes the last control point, so a static or exhausted track never
     * enters the loop.
     */
    private static boolean hasReachedControlPoint(DynamicPlaybackState state, TrackMetadata metadata, float currentTime) {
        return state.nextControlPointIndex < metadata.controlPointCount() && currentTime >= metadata.controlPointTime(state.nextControlPointIndex) - CONTROL_POINT_EPSILON;
    }

    /**
     * At a control point one of three things happens: if the rank has changed, playback jumps to
     * the new rank's segment; if it has not changed but playback is already past the next rank's
     * start, the current segment restarts; otherwise the point is passed and the index moves on.
     */
    private static float handleReachedControlPoint(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state, TrackMetadata metadata, float currentTime) {
        String currentRank = currentRankName();
        if (shouldJumpToRank(state, currentRank)) {
            return jumpToRank(playback, playbackPlan, state, metadata, currentRank, currentTime);
        }
        if (hasOutrunCurrentRankSegment(state, metadata, currentTime)) {
            return loopCurrentRankSegment(playback, playbackPlan, state, metadata, currentTime);
        }
        advanceControlPoint(playback, playbackPlan, state);
        return currentTime;
    }

    /**
     * A rank with no following rank start yields null, so its segment is never cut short and runs
     * until the source wraps.
     */
    private static boolean hasOutrunCurrentRankSegment(DynamicPlaybackState state, TrackMetadata metadata, float currentTime) {
        Float nextRankStartTime = metadata.nextRankStartTime(state.appliedRank);
        return nextRankStartTime != null && currentTime >= nextRankStartTime - CONTROL_POINT_EPSILON;
    }

    /**
     * Holds the current rank by seeking back to its segment start, logged as a jump from the rank
     * to itself.
     */
    private static float loopCurrentRankSegment(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state, TrackMetadata metadata, float currentTime) {
        float targetTime = metadata.startTimeForRank(state.appliedRank);
        BattleMusicDebug.logJump(playbackPlan.selectedTrack(), state.appliedRank, state.appliedRank, currentTime, targetTime, currentTime);
        playback.seek(targetTime);
        float loopedTime = playback.currentSecond();
        state.nextControlPointIndex = metadata.nextControlPointIndexAfter(loopedTime);
        publishSnapshot("rank-hold", playback, playbackPlan, state);
        return loopedTime;
    }

    private static boolean shouldJumpToRank(DynamicPlaybackState state, String currentRank) {
        return !currentRank.equals(state.appliedRank);
    }

    /**
     * The debug log records the control point that triggered the jump, the target start time and
     * the actual position at that moment.
     */
    private static float jumpToRank(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state, TrackMetadata metadata, String currentRank, float currentTime) {
        float controlPointTime = metadata.controlPointTime(state.nextControlPointIndex);
        float targetTime = metadata.startTimeForRank(currentRank);
        BattleMusicDebug.logJump(playbackPlan.selectedTrack(), state.appliedRank, currentRank, controlPointTime, targetTime, currentTime);
        playback.seek(targetTime);
        state.appliedRank = currentRank;
        float jumpedTime = playback.currentSecond();
        state.nextControlPointIndex = metadata.nextControlPointIndexAfter(jumpedTime);
        publishSnapshot("rank-jump", playback, playbackPlan, state);
        return jumpedTime;
    }

    /**
     * The index only increases here, so each control point is handled at most once per pass
     * through a segment.
     */
    private static void advanceControlPoint(OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state) {
        state.nextControlPointIndex++;
        publishSnapshot("control-point", playback, playbackPlan, state);
    }

    /**
     * With a maximum of 0.8 and 50 steps, gain rises 0.016, 0.032, … 0.8 over about five seconds;
     * the final set ensures the exact maximum despite float rounding in `gainStep`.
     */
    private static void fadeIn(OpenAlPlayback playback, FadeProfile fadeProfile) {
        for (int step = 1; step <= fadeProfile.steps(); step++) {
            playback.setGain(step * fadeProfile.gainStep());
            sleepSilently(fadeProfile.delayMillis());
        }
        playback.setGain(fadeProfile.maxGain());
    }

    /**
     * Counts down to step 0 inclusive, so it runs 51 steps and ends at zero gain.
     */
    private static void fadeOut(OpenAlPlayback playback, FadeProfile fadeProfile) {
        for (int step = fadeProfile.steps(); step >= 0; step--) {
            playback.setGain(step * fadeProfile.gainStep());
            sleepSilently(fadeProfile.delayMillis());
        }
    }

    /**
     * Clearing `isMusicPlay` before the restart check is what lets `startMusic` accept the
     * restart; the new task is queued on the same worker behind this one.
     */
    private static void cleanupPlayback(OpenAlPlayback playback) {
        if (playback != null) {
            playback.close();
        }
        BattleUtils.isMusicPlay.set(false);
        MUSIC_PAUSED.set(false);
        BattleMusicDebug.clear();
        // `getAndSet` consumes the request in the same step it is read, so a single reload
        // restarts playback at most once, and only while style work is active and a track is
        // selected.
        boolean shouldRestart = TRACK_RELOAD_REQUESTED.getAndSet(false)
                && ClientCombatSession.get().getStyleWork()
                && !ConfigInit.selectedTrack().isBlank();
        if (shouldRestart) {
            startMusic();
        }
    }

    private static void logPlaybackError(Exception exception) {
        StylishBattleRanks.LOGGER.error("BattleMusicPlayer error", exception);
    }

    /**
     * An interrupt cuts the sleep short and restores the interrupt flag, so fades and polling
     * continue without the full delay instead of failing.
     */
    private static void sleepSilently(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Muffling applies whenever `field_1755` is non-null.
     */
    private static boolean shouldMuffleForScreen() {
        return class_310.method_1551().field_1755 != null;
    }

    /**
     * Linear interpolation by a fixed factor: each call closes that fraction of the gap, so the
     * gain approaches the target without ever overshooting it.
     */
    private static float approach(float current, float target, float factor) {
        return current + (target - current) * factor;
    }

    private static String currentRankName() {
        return StylishBattle.currentStyleRankName();
    }

    /**
     * A null plan publishes the idle snapshot. For static sessions the state is null, so the
     * applied rank is reported as the current rank, the control-point index as −1 and the next
     * time as null.
     */
    private static void publishSnapshot(String status, OpenAlPlayback playback, TrackPlaybackPlan playbackPlan, DynamicPlaybackState state) {
        if (playbackPlan == null) {
            BattleMusicDebug.publish(BattleMusicDebug.Snapshot.idle());
            return;
        }

        float currentTime = playback == null ? DEFAULT_TRACK_POSITION : playback.currentSecond();
        String currentRank = currentRankName();
        Float nextControlPointTime = state == null ? null : nextControlPointTime(playbackPlan.metadata(), state.nextControlPointIndex);
        BattleMusicDebug.publish(new BattleMusicDebug.Snapshot(
                true,
                playbackPlan.selectedTrack(),
                StylishBattle.currentStyleScore(),
                currentRank,
                state == null ? currentRank : state.appliedRank,
                playbackPlan.metadata().dynamic(),
                currentTime,
                playbackPlan.reactiveProfile().energyAt(currentTime),
                playbackPlan.reactiveProfile().pulseAt(currentTime),
                state == null ? -1 : state.nextControlPointIndex,
                nextControlPointTime,
                MUSIC_PAUSED.get(),
                status
        ));
    }

    /**
     * Out-of-range indexes, including the −1 marker and an index past the last point, give null
     * instead of reaching the track config.
     */
    private static Float nextControlPointTime(TrackMetadata metadata, int controlPointIndex) {
        if (controlPointIndex < 0 || controlPointIndex >= metadata.controlPointCount()) {
            return null;
        }
        return metadata.controlPointTime(controlPointIndex);
    }

    /**
     * Immutable bundle for one session. Only `state` is filled in after playback starts, through
     * `withState`.
     */
    private record TrackPlaybackPlan(
            String selectedTrack,
            DecodedAudio decodedAudio,
            AudioReactiveProfile reactiveProfile,
            TrackMetadata metadata,
            FadeProfile fadeProfile,
            DynamicPlaybackState state
    ) {
        private TrackPlaybackPlan withState(DynamicPlaybackState state) {
            return new TrackPlaybackPlan(this.selectedTrack, this.decodedAudio, this.reactiveProfile, this.metadata, this.fadeProfile, state);
        }
    }

    /**
     * Derived from the configured volume as the maximum gain.
     */
    private record FadeProfile(
            float maxGain,
            int steps,
            float gainStep,
            long delayMillis
    ) {
        private static FadeProfile of(float maxGain) {
            // 5.0 / 0.1 rounds to 50 steps; `Math.max` keeps at least one step, so the division
            // below can never be by zero.
            int steps = Math.max(1, Math.round(FADE_DURATION_SECONDS / FADE_STEP_SECONDS));
            float gainStep = maxGain / steps;
            // 0.1 s becomes a 100 ms pause between steps.
            long delayMillis = (long) (FADE_STEP_SECONDS * 1000.0F);
            return new FadeProfile(maxGain, steps, gainStep, delayMillis);
        }
    }

    /**
     * Per-window loudness of the decoded track, used only to fill the energy and pulse fields of
     * debug snapshots.
     */
    private record AudioReactiveProfile(
            float windowSeconds,
            float[] energy,
            float[] pulse
    ) {
        private static final float DEFAULT_WINDOW_SECONDS = 0.05F;

        private static AudioReactiveProfile analyze(DecodedAudio decodedAudio) {
            // Reads through a duplicate so the buffer passed to OpenAL keeps its own position;
            // absolute `get` calls below rely on samples starting at index 0.
            ShortBuffer samples = decodedAudio.pcm().duplicate();
            samples.position(0);
            int channels = Math.max(1, decodedAudio.channels());
            // The channel count and window count are clamped to at least 1, so empty or malformed
            // audio still yields one window instead of dividing by zero.
            int totalFrames = samples.remaining() / channels;
            // At 44100 Hz a window is round(44100 × 0.05) = 2205 frames; 10000 frames then give
            // ceil(10000 / 2205) = 5 windows, the last holding 1180 frames.
            int windowFrames = Math.max(1, Math.round(decodedAudio.sampleRate() * DEFAULT_WINDOW_SECONDS));
            int windowCount = Math.max(1, (int) Math.ceil((double) totalFrames / windowFrames));
            float[] energy = new float[windowCount];
            float[] pulse = new float[windowCount];

            for (int windowIndex = 0; windowIndex < windowCount; windowIndex++) {
                int startFrame = windowIndex * windowFrames;
                int endFrame = Math.min(totalFrames, startFrame + windowFrames);
                float amplitudeSum = 0.0F;
                // Divides by the real sample count of a short last window, so its average is not
                // diluted.
                int sampleCount = Math.max(1, (endFrame - startFrame) * channels);
                for (int frame = startFrame; frame < endFrame; frame++) {
                    int sampleBase = frame * channels;
                    for (int channel = 0; channel < channels; channel++) {
                        // Signed 16-bit samples are scaled by 32768 into about −1..1 before taking
                        // the magnitude.
                        amplitudeSum += Math.abs(samples.get(sampleBase + channel) / 32768.0F);
                    }
                }
                energy[windowIndex] = amplitudeSum / sampleCount;
            }

            // Smoothing runs before normalization, so the loudest smoothed window maps to 1.0.
            smooth(energy);
            normalize(energy);
            // Pulse is the rise in energy from the previous window times three, capped at 1; a
            // step from 0.5 to 0.7 gives 0.6, while falling energy gives 0. The first window rises
            // from 0.
            float previous = 0.0F;
            for (int index = 0; index < pulse.length; index++) {
                float delta = Math.max(0.0F, energy[index] - previous);
                pulse[index] = Math.min(1.0F, delta * 3.0F);
                previous = energy[index];
            }

            return new AudioReactiveProfile(DEFAULT_WINDOW_SECONDS, energy, pulse);
        }

        private float energyAt(float second) {
            return sampleAt(this.energy, second);
        }

        private float pulseAt(float second) {
            return sampleAt(this.pulse, second);
        }

        /**
         * Picks the window containing the given second: 1.23 s gives floor(1.23 / 0.05) = 24.
         * Negative or past-the-end times clamp to the first or last window.
         */
        private float sampleAt(float[] values, float second) {
            if (values.length == 0) {
                return 0.0F;
            }

            int index = Math.max(0, Math.min(values.length - 1, (int) Math.floor(second / this.windowSeconds)));
            return values[index];
        }

        /**
         * Exponential smoothing in place: each value becomes 55% of the previous smoothed value
         * plus 45% of the raw one; the first value is kept as it is.
         */
        private static void smooth(float[] values) {
            float previous = 0.0F;
            for (int index = 0; index < values.length; index++) {
                previous = index == 0 ? values[index] : (previous * 0.55F) + (values[index] * 0.45F);
                values[index] = previous;
            }
        }

        /**
         * A near-silent track, with a peak at or below 0.0001, is zeroed instead of being
         * amplified. Otherwise the square root of value over peak lifts quiet windows, so 0.25 of
         * the peak becomes 0.5.
         */
        private static void normalize(float[] values) {
            float max = 0.0F;
            for (float value : values) {
                max = Math.max(max, value);
            }
            if (max <= 0.0001F) {
                Arrays.fill(values, 0.0F);
                return;
            }

            for (int index = 0; index < values.length; index++) {
                values[index] = Math.min(1.0F, (float) Math.sqrt(values[index] / max));
            }
        }
    }

    /**
     * Wraps the optional track config; every accessor falls back to position 0, zero control
     * points or no next rank when there is no config, so static tracks need no null checks
     * elsewhere.
     */
    private record TrackMetadata(
            boolean dynamic,
            SBRJsonReader.TrackConfig trackConfig
    ) {
        private static TrackMetadata staticTrack() {
            return new TrackMetadata(false, null);
        }

        private static TrackMetadata dynamic(SBRJsonReader.TrackConfig trackConfig) {
            return new TrackMetadata(true, trackConfig);
        }

        private int nextControlPointIndexAfter(float currentTime) {
            return this.trackConfig == null ? 0 : this.trackConfig.nextControlPointIndexAfter(currentTime);
        }

        private int controlPointCount() {
            return this.trackConfig == null ? 0 : this.trackConfig.controlPointCount();
        }

        private float controlPointTime(int index) {
            return this.trackConfig == null ? DEFAULT_TRACK_POSITION : this.trackConfig.controlPointTime(index);
        }

        private float startTimeForRank(String rank) {
            return this.trackConfig == null ? DEFAULT_TRACK_POSITION : this.trackConfig.startTimeForRank(rank);
        }

        private Float nextRankStartTime(String rank) {
            return this.trackConfig == null ? null : this.trackConfig.nextRankStartTime(rank);
        }
    }

    /**
     * Mutable rank-tracking state, touched only by the worker thread during one dynamic session.
     */
    private static final class DynamicPlaybackState {
        private String appliedRank;
        private int nextControlPointIndex;
        /**
         * Position seen at the previous poll; a drop of more than one second from it marks a wrap.
         */
        private float lastPlaybackSecond;

        private DynamicPlaybackState(String appliedRank, int nextControlPointIndex) {
            this.appliedRank = appliedRank;
            this.nextControlPointIndex = nextControlPointIndex;
            this.lastPlaybackSecond = DEFAULT_TRACK_POSITION;
        }
    }

    /**
     * Owns one OpenAL source and one buffer holding the whole decoded track; both must be released
     * through `close`.
     */
    private static final class OpenAlPlayback {
        private final int sourceId;
        private final int bufferId;

        private OpenAlPlayback(int sourceId, int bufferId) {
            this.sourceId = sourceId;
            this.bufferId = bufferId;
        }

        /**
         * The whole PCM buffer is uploaded at once. The source loops, which is why wraps must be
         * detected from the position, and it starts at zero gain so nothing is audible before the
         * fade-in.
         */
        private static OpenAlPlayback create(DecodedAudio decodedAudio) {
            int sourceId = AL10.alGenSources();
            int bufferId = AL10.alGenBuffers();
            AL10.alBufferData(bufferId, audioFormat(decodedAudio.channels()), decodedAudio.pcm(), decodedAudio.sampleRate());
            AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
            AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_TRUE);
            AL10.alSourcef(sourceId, AL10.AL_GAIN, INITIAL_GAIN);
            return new OpenAlPlayback(sourceId, bufferId);
        }

        private static int audioFormat(int channels) {
            // Any channel count other than 1 is sent as 16-bit stereo.
            return channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
        }

        private void play() {
            AL10.alSourcePlay(this.sourceId);
        }

        /**
         * The offset is set before `alSourcePlay`, so playback begins at that point instead of at
         * the track start.
         */
        private void playFromSecond(float startTime) {
            seek(startTime);
            play();
        }

        private void seek(float second) {
            AL10.alSourcef(this.sourceId, AL11.AL_SEC_OFFSET, second);
        }

        /**
         * Reports the source's play position in seconds within the single looping buffer, so it
         * falls back toward 0 after each wrap.
         */
        private float currentSecond() {
            return AL11.alGetSourcef(this.sourceId, AL11.AL_SEC_OFFSET);
        }

        private float currentGain() {
            return AL10.alGetSourcef(this.sourceId, AL10.AL_GAIN);
        }

        private boolean isPlaying() {
            return AL10.alGetSourcei(this.sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
        }

        private void setGain(float volume) {
            AL10.alSourcef(this.sourceId, AL10.AL_GAIN, volume);
        }

        /**
         * The source is stopped and deleted before the buffer, because OpenAL refuses to delete a
         * buffer still attached to a source.
         */
        private void close() {
            AL10.alSourceStop(this.sourceId);
            AL10.alDeleteSources(this.sourceId);
            AL10.alDeleteBuffers(this.bufferId);
        }
    }

}
