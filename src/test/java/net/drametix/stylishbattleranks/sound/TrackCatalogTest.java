/*
 * Checks how TrackCatalog finds tracks in the config and in a demo resource namespace, and how
 * selectors resolve with or without that namespace. It also checks that TrackAudioLoader and
 * TrackLibrary decode OGG, FLAC and MP3 files and read their embedded tags.
 */
package net.drametix.stylishbattleranks.sound;

import java.util.List;
import java.util.concurrent.ExecutionException;

import net.drametix.stylishbattleranks.TestGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TrackCatalogTest {
    /**
     * Renders once before each lookup; orElseThrow makes an unknown selector fail the test at
     * once.
     */
    private static TrackCatalog.TrackEntry track(String selector) {
        TestGame.run("render");
        return TrackCatalog.resolveTrack(selector).orElseThrow();
    }

    @Test
    void findsConfigAndResourcePackTracks() {
        // track("alpha") is never null, since orElseThrow would throw first; the condition only
        // makes that lookup, and its render, happen before listTracks is read.
        assertEquals(List.of("alpha", "boss/beta", "demo:gamma"), track("alpha") == null ? null
                : TrackCatalog.listTracks().stream().map(TrackCatalog.TrackEntry::selector).toList());
        assertTrue(track("alpha").config());
        // A bare name also finds a namespaced track: gamma resolves to the same entry as
        // demo:gamma.
        assertEquals("demo", track("gamma").namespace());
        assertEquals(track("gamma"), track("demo:gamma"));
        // A config track cannot be reached under a namespace, and a namespace with no name after
        // the colon matches nothing.
        assertFalse(TrackCatalog.hasTrack("demo:alpha"));
        assertFalse(TrackCatalog.hasTrack("demo:"));
    }

    @Test
    void decodesOggFlacAndMp3() throws Exception {
        DecodedAudio ogg = TrackAudioLoader.load(track("alpha"));
        assertEquals(1, ogg.channels());
        assertEquals(22050, ogg.sampleRate());
        // As a worked number, 4.0 s of mono audio at 22050 Hz is 88200 samples.
        assertEquals(4.0F, TrackAudioLoader.durationSeconds(ogg), 0.01F);

        DecodedAudio flac = TrackAudioLoader.load(track("boss/beta"));
        assertEquals(22050, flac.sampleRate());
        assertEquals(0.5F, TrackAudioLoader.durationSeconds(flac), 0.01F);

        DecodedAudio mp3 = TrackAudioLoader.load(track("gamma"));
        assertEquals(22050, mp3.sampleRate());
        assertEquals(0.5F, TrackAudioLoader.durationSeconds(mp3), 0.1F);
    }

    @Test
    void readsEmbeddedTagsAndArtwork() throws ExecutionException, InterruptedException {
        TrackLibrary.TrackDetails ogg = TrackLibrary.request(track("alpha")).get();
        assertEquals("Alpha Theme", ogg.title());
        assertEquals("Test Artist - Test Album", ogg.subtitle());
        assertTrue(ogg.hasCustomMetadata());

        TrackLibrary.TrackDetails flac = TrackLibrary.request(track("boss/beta")).get();
        assertEquals("Beta Theme", flac.title());
        assertEquals("Flac Artist - Flac Album", flac.subtitle());
        assertEquals((byte) 0x89, flac.artworkBytes()[0]);

        TrackLibrary.TrackDetails mp3 = TrackLibrary.request(track("gamma")).get();
        assertEquals("Gamma Theme", mp3.title());
        assertEquals("Mp3 Artist - Mp3 Album", mp3.subtitle());
        assertEquals((byte) 0x89, mp3.artworkBytes()[0]);
        // The details report 0 for this MP3, unlike the roughly 0.5 s measured when it is decoded.
        assertEquals(0, mp3.durationSeconds());
        assertEquals(List.of(0.2F), mp3.controlPoints());
    }
}
