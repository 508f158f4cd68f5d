/*
 * Plays one decoded track through OpenAL on a background worker, while callers on other threads
 * steer it only through shared atomics and read back an immutable snapshot. Each preview or stop
 * call increments a request counter, and a worker keeps looping only while its captured id is
 * still the latest, so any newer call makes an older loop exit and close its source and buffer.
 * Pause and seek are requests the loop picks up on each poll: a pause flag it matches, and a
 * pending seek it consumes once. Every poll publishes a fresh snapshot with position and duration.
 */
package net.drametix.stylishbattleranks.sound;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.drametix.stylishbattleranks.config.SBRJsonReader;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

public final class TrackPreviewPlayer {
    /**
     * With a single thread, previews run one at a time: a new request's task waits until the
     * previous worker sees its id is stale and leaves its loop.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Each worker captures this value when it is submitted and treats any later change as
     * cancellation.
     */
    private static final AtomicLong REQUEST_ID = new AtomicLong();
    private static final AtomicBoolean PAUSE_REQUESTED = new AtomicBoolean(false);
    /**
     * Pending seek in seconds, or null when none; the worker takes it with getAndSet, so each
     * request is applied at most once.
     */
    private static final AtomicReference<Float> SEEK_REQUESTED = new AtomicReference<>();
    private static final long POLL_INTERVAL_MS = 20L;
    /**
     * The track counts as finished once the source has stopped and the position is within this
     * many seconds of the duration.
     */
    private static final float END_THRESHOLD_SECONDS = 0.08F;
    /**
     * Volatile so callers on other threads read the latest snapshot the worker wrote.
     */
    private static volatile PreviewSnapshot SNAPSHOT = PreviewSnapshot.idle();

    private TrackPreviewPlayer() {
    }

    public static void preview(TrackCatalog.TrackEntry trackEntry) {
        preview(trackEntry, null);
    }

    /**
     * A null start picks a rank start time from the track's metadata; any other value is clamped
     * by the worker into the decoded length.
     */
    public static void preview(TrackCatalog.TrackEntry trackEntry, @Nullable Float startSecond) {
        long requestId = REQUEST_ID.incrementAndGet();
        PAUSE_REQUESTED.set(false);
        SEEK_REQUESTED.set(null);
        // The loading snapshot is not active, so pause and seek are ignored until the worker
        // publishes its first active snapshot.
        SNAPSHOT = PreviewSnapshot.loading(trackEntry.selector());
        CompletableFuture.runAsync(() -> playPreview(trackEntry, requestId, startSecond), EXECUTOR);
    }

    public static void stop() {
        // Incrementing alone cancels the worker: it exits at its next loop check, and because its
        // id is stale it leaves this idle snapshot untouched.
        REQUEST_ID.incrementAndGet();
        PAUSE_REQUESTED.set(false);
        SEEK_REQUESTED.set(null);
        SNAPSHOT = PreviewSnapshot.idle();
    }

    public static void togglePause() {
        PreviewSnapshot snapshot = SNAPSHOT;
        if (!snapshot.active()) {
            return;
        }

        // The worker pauses or resumes the source on its next poll, about 20 ms later.
        PAUSE_REQUESTED.set(!PAUSE_REQUESTED.get());
    }

    public static void seekToFraction(float fraction) {
        PreviewSnapshot snapshot = SNAPSHOT;
        if (!snapshot.active() || snapshot.durationSeconds() <= 0.0F) {
            return;
        }

        // Converts the fraction to seconds and clamps it: with a 120 s track, 0.25 gives 30 s, 1.5
        // gives 120 s and -0.2 gives 0 s.
        SEEK_REQUESTED.set(Math.max(0.0F, Math.min(snapshot.durationSeconds(), snapshot.durationSeconds() * fraction)));
    }

    public static PreviewSnapshot snapshot() {
        return SNAPSHOT;
    }

    private static void playPreview(TrackCatalog.TrackEntry trackEntry, long requestId, @Nullable Float startSecond) {
        PreviewPlayback playback = null;
        try {
            DecodedAudio decodedAudio = TrackAudioLoader.load(trackEntry);
            float durationSeconds = TrackAudioLoader.durationSeconds(decodedAudio);
            float actualStartSecond = startSecond == null
                ? previewStartSecond(trackEntry, durationSeconds)
                : Math.max(0.0F, Math.min(durationSeconds, startSecond));

            playback = PreviewPlayback.create(decodedAudio);
            playback.playFromSecond(actualStartSecond);

            while (requestId == REQUEST_ID.get()) {
                // Seek runs before pause handling so that a seek made while paused repositions the
                // source without resuming it.
                applySeekRequest(playback, durationSeconds);
                applyPauseRequest(playback);

                float currentSecond = playback.currentSecond();
                boolean paused = PAUSE_REQUESTED.get();
                SNAPSHOT = new PreviewSnapshot(
                    true,
                    false,
                    trackEntry.selector(),
                    currentSecond,
                    durationSeconds,
                    paused
                );
                // The paused check keeps a deliberately paused source near the end from being
                // treated as finished.
                if (!paused && !playback.isPlaying() && currentSecond >= durationSeconds - END_THRESHOLD_SECONDS) {
                    break;
                }
                // The poll interval bounds how quickly pause, seek and stop requests take effect.
                sleepSilently(POLL_INTERVAL_MS);
            }
        } catch (Exception exception) {
            // Only the current request reports its failure, so a stale worker cannot overwrite a
            // newer request's snapshot.
            if (requestId == REQUEST_ID.get()) {
                SNAPSHOT = PreviewSnapshot.error(trackEntry.selector());
            }
        } finally {
            // Playback is still null if decoding or source creation threw, and then there is
            // nothing to release.
            if (playback != null) {
                playback.close();
            }
            // Only the current request's playback may reset to idle, so a stale loop exiting late
            // cannot wipe a newer request's loading or playing snapshot, and an error stays shown.
            if (requestId == REQUEST_ID.get() && SNAPSHOT.active()) {
                SNAPSHOT = PreviewSnapshot.idle();
            }
        }
    }

    /**
     * Picks one of the track's rank start times uniformly at random, falling back to 0 when there
     * is no metadata or no start lies within the track. Example: starts 12, 12, 45 and 300 with a
     * 180 s track become 12 and 45, each chosen with equal chance.
     */
    private static float previewStartSecond(TrackCatalog.TrackEntry trackEntry, float durationSeconds) {
        SBRJsonReader.TrackConfig trackConfig = TrackCatalog.resolveMetadata(trackEntry.selector(), trackEntry).orElse(null);
        if (trackConfig == null) {
            return 0.0F;
        }

        // The LinkedHashSet drops repeated times so that a duplicated start is not picked more
        // often.
        List<Float> starts = new ArrayList<>(new LinkedHashSet<>(TrackLibrary.rankStartTimes(trackConfig)));
        starts.removeIf(start -> start < 0.0F || start > durationSeconds);
        if (starts.isEmpty()) {
            return 0.0F;
        }

        return starts.get(ThreadLocalRandom.current().nextInt(starts.size()));
    }

    private static void applySeekRequest(PreviewPlayback playback, float durationSeconds) {
        Float requestedSeek = SEEK_REQUESTED.getAndSet(null);
        if (requestedSeek == null) {
            return;
        }

        float clampedSeek = Math.max(0.0F, Math.min(durationSeconds, requestedSeek));
        playback.seek(clampedSeek);
        // Seeking may leave a stopped source stopped, so play resumes unless a pause is pending; a
        // playing source is left alone, since play would restart it from the beginning.
        if (!PAUSE_REQUESTED.get() && !playback.isPlaying()) {
            playback.play();
        }
    }

    /**
     * Brings the source in line with the pause flag on every poll: a playing source is paused when
     * a pause is requested; otherwise any source that is not playing is started again.
     */
    private static void applyPauseRequest(PreviewPlayback playback) {
        if (PAUSE_REQUESTED.get()) {
            if (playback.isPlaying()) {
                playback.pause();
            }
            return;
        }

        if (!playback.isPlaying()) {
            playback.play();
        }
    }

    private static void sleepSilently(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag instead of swallowing it; the loop still continues until
            // its request id goes stale.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Active means a worker loop is running for the selector, loading covers the time before
     * decoding ends, and the error state is neither active nor loading.
     */
    public record PreviewSnapshot(
        boolean active,
        boolean loading,
        String trackSelector,
        float currentSecond,
        float durationSeconds,
        boolean paused
    ) {
        private static PreviewSnapshot idle() {
            return new PreviewSnapshot(false, false, "", 0.0F, 0.0F, false);
        }

        private static PreviewSnapshot loading(String trackSelector) {
            return new PreviewSnapshot(false, true, trackSelector, 0.0F, 0.0F, false);
        }

        /**
         * Differs from idle only in keeping the track selector.
         */
        private static PreviewSnapshot error(String trackSelector) {
            return new PreviewSnapshot(false, false, trackSelector, 0.0F, 0.0F, false);
        }

        public String currentTimeLabel() {
            return formatSeconds(this.currentSecond);
        }

        public String durationLabel() {
            return formatSeconds(this.durationSeconds);
        }

        private static String formatSeconds(float seconds) {
            // Rounds to the nearest whole second and clamps negatives to zero: 125.6 s gives 126,
            // shown as "2:06".
            int totalSeconds = Math.max(0, Math.round(seconds));
            int minutes = totalSeconds / 60;
            int remainder = totalSeconds % 60;
            return String.format(Locale.ROOT, "%d:%02d", minutes, remainder);
        }
    }

    /**
     * Owns one OpenAL source with one buffer attached; close must run once to delete both.
     */
    private static final class PreviewPlayback {
        private final int sourceId;
        private final int bufferId;

        private PreviewPlayback(int sourceId, int bufferId) {
            this.sourceId = sourceId;
            this.bufferId = bufferId;
        }

        private static PreviewPlayback create(DecodedAudio decodedAudio) {
            int sourceId = AL10.alGenSources();
            int bufferId = AL10.alGenBuffers();
            AL10.alBufferData(bufferId, audioFormat(decodedAudio.channels()), decodedAudio.pcm(), decodedAudio.sampleRate());
            AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
            // Looping is off so the source stops at the end, which the worker's end check relies
            // on.
            AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_FALSE);
            AL10.alSourcef(sourceId, AL10.AL_GAIN, 1.0F);
            return new PreviewPlayback(sourceId, bufferId);
        }

        private static int audioFormat(int channels) {
            // Any channel count other than 1 is uploaded as 16-bit stereo.
            return channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
        }

        private void play() {
            AL10.alSourcePlay(this.sourceId);
        }

        private void playFromSecond(float second) {
            this.seek(second);
            this.play();
        }

        private void pause() {
            AL10.alSourcePause(this.sourceId);
        }

        private void seek(float second) {
            AL10.alSourcef(this.sourceId, AL11.AL_SEC_OFFSET, second);
        }

        private float currentSecond() {
            return AL11.alGetSourcef(this.sourceId, AL11.AL_SEC_OFFSET);
        }

        private boolean isPlaying() {
            return AL10.alGetSourcei(this.sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
        }

        private void close() {
            // The source is stopped and deleted before the buffer, since OpenAL will not delete a
            // buffer that is still attached to a source.
            AL10.alSourceStop(this.sourceId);
            AL10.alDeleteSources(this.sourceId);
            AL10.alDeleteBuffers(this.bufferId);
        }
    }
}
