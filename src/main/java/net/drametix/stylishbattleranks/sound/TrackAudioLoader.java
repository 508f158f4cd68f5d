/*
 * Reads a catalog track's whole file into a direct byte buffer, then decodes it to 16-bit PCM. Ogg
 * goes through STB Vorbis, while FLAC and MP3 go through Java Sound's AudioSystem conversion to
 * signed little-endian PCM. Both paths return a DecodedAudio whose buffer holds interleaved shorts
 * starting at position zero, and durationSeconds turns that into a length in seconds. The raw file
 * is fully buffered before decoding, so memory use grows with file size.
 */
package net.drametix.stylishbattleranks.sound;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;

final class TrackAudioLoader {
    /**
     * Starting capacity in bytes, doubled by growBuffer each time the buffer fills: a 20000-byte
     * file passes 8192 and 16384 and ends in a 32768-byte buffer.
     */
    private static final int INITIAL_AUDIO_BUFFER_SIZE = 8192;

    private TrackAudioLoader() {
    }

    /**
     * Picks the decoder from the entry's extension. Any extension other than the three gives an
     * IOException, but only after the whole file has been read.
     */
    static DecodedAudio load(TrackCatalog.TrackEntry trackEntry) throws IOException {
        ByteBuffer byteData = loadAudioToByteBuffer(trackEntry);
        if (".flac".equals(trackEntry.extension()) || ".mp3".equals(trackEntry.extension())) {
            return decodeJavaSoundToPCM(byteData, trackEntry.selector());
        }
        if (".ogg".equals(trackEntry.extension())) {
            return decodeOggToPCM(byteData);
        }
        throw new IOException("Unsupported track format: " + trackEntry.selector());
    }

    /**
     * remaining() counts the shorts left from the current position, so reading the buffer first
     * shortens the result. Shorts divided by channels times rate gives seconds: 882000 shorts in
     * stereo at 44100 Hz is 10 seconds. A zero or negative channel count or rate returns 0 instead
     * of dividing.
     */
    static float durationSeconds(DecodedAudio decodedAudio) {
        int sampleCount = decodedAudio.pcm().remaining();
        if (decodedAudio.channels() <= 0 || decodedAudio.sampleRate() <= 0) {
            return 0.0F;
        }
        return (float) sampleCount / (decodedAudio.channels() * decodedAudio.sampleRate());
    }

    /**
     * Opens a decoder over the in-memory data, sizes the output from the stream length, and pulls
     * samples in 4096-short chunks until none are left.
     */
    private static DecodedAudio decodeOggToPCM(ByteBuffer vorbisData) {
        IntBuffer error = BufferUtils.createIntBuffer(1);
        long decoder = STBVorbis.stb_vorbis_open_memory(vorbisData, error, null);
        // A zero handle means the open failed, and the error buffer then holds the STB error code.
        if (decoder == 0L) {
            throw new RuntimeException("Failed to open OGG: " + error.get(0));
        }

        STBVorbisInfo info = STBVorbisInfo.malloc();
        STBVorbis.stb_vorbis_get_info(decoder, info);
        int channels = info.channels();
        int sampleRate = info.sample_rate();
        int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);

        // The stream length is per channel, so the capacity is that length times channels for
        // interleaved data.
        ShortBuffer pcm = BufferUtils.createShortBuffer(totalSamples * channels);
        ShortBuffer tempBuffer = BufferUtils.createShortBuffer(4096);
        int samplesRead;
        // The call returns frames per channel, so the filled part of tempBuffer is that count
        // times channels: 2048 stereo frames fill all 4096 shorts.
        while ((samplesRead = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, tempBuffer)) > 0) {
            tempBuffer.limit(samplesRead * channels);
            pcm.put(tempBuffer);
            tempBuffer.clear();
        }
        // Flipping leaves position 0 and limit at the data written, which durationSeconds and
        // later readers rely on.
        pcm.flip();

        STBVorbis.stb_vorbis_close(decoder);
        info.free();
        return new DecodedAudio(pcm, channels, sampleRate);
    }

    private static DecodedAudio decodeJavaSoundToPCM(ByteBuffer buffer, String trackSelector) {
        byte[] inputBytes = new byte[buffer.remaining()];
        // Copying through a duplicate leaves the caller's buffer position untouched.
        buffer.duplicate().get(inputBytes);

        // try-with-resources closes the PCM stream first, then the encoded stream it wraps.
        try (AudioInputStream encodedStream = openEncodedAudioStream(inputBytes);
             AudioInputStream pcmStream = openPcmAudioStream(encodedStream)) {
            AudioFormat pcmFormat = pcmStream.getFormat();
            int channelCount = pcmFormat.getChannels();
            // Only mono or stereo is accepted. Any other count, like any decode failure, ends up
            // as a RuntimeException naming the track.
            if (channelCount != 1 && channelCount != 2) {
                throw new IllegalStateException("Unsupported channel count for track " + trackSelector + ": " + channelCount);
            }

            byte[] pcmBytes = pcmStream.readAllBytes();
            // The float sample rate is rounded to an int, so 44100.0 becomes 44100.
            return new DecodedAudio(toDirectPcmBuffer(pcmBytes), channelCount, Math.round(pcmFormat.getSampleRate()));
        } catch (Exception exception) {
            throw new RuntimeException("Failed to decode compressed track " + trackSelector, exception);
        }
    }

    /**
     * The little-endian order must be set before asShortBuffer, because the view takes the byte
     * buffer's order. It matches the little-endian flag requested in openPcmAudioStream.
     */
    private static ShortBuffer toDirectPcmBuffer(byte[] pcmBytes) {
        ByteBuffer directBuffer = BufferUtils.createByteBuffer(pcmBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        directBuffer.put(pcmBytes);
        directBuffer.flip();
        return directBuffer.asShortBuffer();
    }

    private static AudioInputStream openEncodedAudioStream(byte[] inputBytes) throws UnsupportedAudioFileException, IOException {
        // AudioSystem.getAudioInputStream needs a stream that supports mark and reset to probe the
        // format, which BufferedInputStream provides.
        BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(inputBytes));
        return AudioSystem.getAudioInputStream(inputStream);
    }

    /**
     * Requests signed 16-bit little-endian PCM at the source rate and channel count. The frame
     * size is channels times 2 bytes, so a stereo frame is 4 bytes, and the frame rate equals the
     * sample rate.
     */
    private static AudioInputStream openPcmAudioStream(AudioInputStream encodedStream) {
        AudioFormat sourceFormat = encodedStream.getFormat();
        AudioFormat targetFormat = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                sourceFormat.getSampleRate(),
                16,
                sourceFormat.getChannels(),
                sourceFormat.getChannels() * 2,
                sourceFormat.getSampleRate(),
                false
        );
        return AudioSystem.getAudioInputStream(targetFormat, encodedStream);
    }

    /**
     * Reads until end of stream and grows the buffer as it fills. Any failure, including
     * IOException, is rewrapped with the track selector.
     */
    private static ByteBuffer loadAudioToByteBuffer(TrackCatalog.TrackEntry trackEntry) throws IOException {
        try (InputStream inputStream = TrackCatalog.openTrackStream(trackEntry);
             ReadableByteChannel channel = Channels.newChannel(inputStream)) {
            ByteBuffer buffer = BufferUtils.createByteBuffer(INITIAL_AUDIO_BUFFER_SIZE);
            while (true) {
                int bytesRead = channel.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                // Growing as soon as the buffer is full keeps read from being called with no room
                // left, where it would return 0 and the loop would never end.
                if (buffer.remaining() == 0) {
                    buffer = growBuffer(buffer);
                }
            }
            buffer.flip();
            return buffer;
        } catch (Exception exception) {
            throw new IOException("Failed to load audio file: " + trackEntry.selector(), exception);
        }
    }

    /**
     * Flips the old buffer to copy out exactly its written bytes. The new buffer is left
     * positioned after them, ready for further reads.
     */
    private static ByteBuffer growBuffer(ByteBuffer buffer) {
        ByteBuffer newBuffer = BufferUtils.createByteBuffer(buffer.capacity() * 2);
        buffer.flip();
        newBuffer.put(buffer);
        return newBuffer;
    }
}
