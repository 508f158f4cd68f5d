/*
 * Pairs a 16-bit PCM sample buffer with its channel count and sample rate.
 */
package net.drametix.stylishbattleranks.sound;

import java.nio.ShortBuffer;

public record DecodedAudio(ShortBuffer pcm, int channels, int sampleRate) {
}
