/*
 * Loads display details for music tracks in the background and caches them per track selector.
 * request starts one asynchronous load per selector on a two-thread pool. Each load reads the
 * track's bytes, asks javax.sound for file properties, and parses embedded ID3v2, FLAC or Ogg
 * comment tags for title, artist, album and artwork. It then merges these with any rank-timing
 * config from the catalog into a TrackDetails. cached reads a finished result without blocking,
 * and version is a counter bumped whenever a load finishes or refresh empties the cache, so
 * callers can tell when to re-read.
 */
package net.drametix.stylishbattleranks.sound;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import net.drametix.stylishbattleranks.config.SBRJsonReader;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.jetbrains.annotations.Nullable;

public final class TrackLibrary {
	/**
	 * Two worker threads, so at most two tracks are parsed at once and further loads wait in the
	 * pool's queue.
	 */
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
	/**
	 * Keyed by track selector. A future stays here whether it succeeded or failed, so a failed
	 * load is not retried until refresh clears the map.
	 */
	private static final ConcurrentHashMap<String, CompletableFuture<TrackDetails>> DETAILS = new ConcurrentHashMap<>();
	/**
	 * Starts at 0 and rises on each completed load, failed or not, and on each refresh.
	 */
	private static final AtomicLong VERSION = new AtomicLong();

	private TrackLibrary() {
	}

	public static List<TrackCatalog.TrackEntry> tracks() {
		return TrackCatalog.listTracks();
	}

	/**
	 * Only starts loads; selectors already in the cache keep their existing future, because
	 * request reuses it.
	 */
	public static void preload(Collection<TrackCatalog.TrackEntry> tracks) {
		for (TrackCatalog.TrackEntry track : tracks) {
			request(track);
		}
	}

	/**
	 * computeIfAbsent makes concurrent callers for one selector share a single future, so each
	 * file is read once per cache lifetime. The map holds the whenComplete stage, so the version
	 * is already bumped when dependents of the returned future run.
	 */
	public static CompletableFuture<TrackDetails> request(TrackCatalog.TrackEntry track) {
		return DETAILS.computeIfAbsent(track.selector(), selector -> CompletableFuture.supplyAsync(() -> loadTrackDetails(track), EXECUTOR)
				.whenComplete((details, throwable) -> VERSION.incrementAndGet()));
	}

	@Nullable
	public static TrackDetails cached(TrackCatalog.TrackEntry track) {
		CompletableFuture<TrackDetails> future = DETAILS.get(track.selector());
		// Null while the load is running, when it was never requested, or when it failed, so
		// callers never see an exception here; getNow cannot block because isDone was checked
		// first.
		if (future == null || !future.isDone() || future.isCompletedExceptionally()) {
			return null;
		}
		return future.getNow(null);
	}

	public static long version() {
		return VERSION.get();
	}

	/**
	 * Loads still in flight keep running and bump the version when they finish, but their results
	 * are no longer reachable through the map; the next request starts a fresh load.
	 */
	public static void refresh() {
		DETAILS.clear();
		VERSION.incrementAndGet();
	}

	/**
	 * The steps run in this order because the tag parsers fall back to the properties javax.sound
	 * found, and both need the bytes. An unreadable file yields an empty array, so the result
	 * still gets a title from the track name, duration -1 and no artwork.
	 */
	private static TrackDetails loadTrackDetails(TrackCatalog.TrackEntry track) {
		// Without a config, the helpers below give zero control points and empty timings, and
		// hasCustomMetadata is false.
		SBRJsonReader.TrackConfig config = TrackCatalog.resolveMetadata(track.selector(), track).orElse(null);
		byte[] trackBytes = readTrackBytes(track);
		AudioProperties audioProperties = readAudioProperties(trackBytes);
		EmbeddedMetadata embeddedMetadata = readEmbeddedMetadata(track, trackBytes, audioProperties.properties());

		return new TrackDetails(
				track,
				titleFor(track, embeddedMetadata),
				blankToNull(embeddedMetadata.artist()),
				blankToNull(embeddedMetadata.album()),
				durationSeconds(audioProperties.properties()),
				sourceLabel(track),
				config != null,
				controlPointCount(config),
				rankTimings(config),
				controlPoints(config),
				embeddedMetadata.artworkBytes()
		);
	}

	private static byte[] readTrackBytes(TrackCatalog.TrackEntry track) {
		try {
			// Config tracks with a known file path are read straight from disk; all others go
			// through the catalog's stream.
			if (track.config() && track.filePath() != null) {
				return Files.readAllBytes(track.filePath());
			}

			try (InputStream inputStream = TrackCatalog.openTrackStream(track)) {
				return inputStream.readAllBytes();
			}
		} catch (Exception ignored) {
			return new byte[0];
		}
	}

	private static AudioProperties readAudioProperties(byte[] trackBytes) {
		if (trackBytes.length == 0) {
			return AudioProperties.empty();
		}

		try {
			AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(new BufferedInputStream(new ByteArrayInputStream(trackBytes)));
			return new AudioProperties(audioFileFormat.properties());
		} catch (Exception ignored) {
			return AudioProperties.empty();
		}
	}

	private static EmbeddedMetadata readEmbeddedMetadata(TrackCatalog.TrackEntry track, byte[] trackBytes, Map<String, Object> properties) {
		// Lowercased so ".MP3" takes the same branch as ".mp3". For the three parsed formats,
		// values from the file's own tags win and blank fields are filled from the javax.sound
		// properties; any other extension uses only those properties and has no artwork.
		String extension = track.extension().toLowerCase(Locale.ROOT);
		if (".mp3".equals(extension)) {
			return readMp3Metadata(trackBytes).withFallback(properties);
		}

		if (".flac".equals(extension)) {
			return readFlacMetadata(trackBytes).withFallback(properties);
		}

		if (".ogg".equals(extension)) {
			return readOggMetadata(trackBytes).withFallback(properties);
		}

		return readGenericMetadata(properties);
	}

	/**
	 * Property names follow javax.sound's keys, with "author" tried before "artist".
	 */
	private static EmbeddedMetadata readGenericMetadata(Map<String, Object> properties) {
		return new EmbeddedMetadata(
				firstProperty(properties, "title"),
				firstProperty(properties, "author", "artist"),
				firstProperty(properties, "album"),
				null
		);
	}

	/**
	 * Parses an ID3v2 tag at the start of the file. The 10-byte header holds "ID3", the version at
	 * byte 3, flags at byte 5 and a sync-safe size at bytes 6 to 9 that excludes the header, hence
	 * tagEnd is 10 plus that size, clamped to the array.
	 */
	private static EmbeddedMetadata readMp3Metadata(byte[] trackBytes) {
		if (trackBytes.length < 10 || trackBytes[0] != 'I' || trackBytes[1] != 'D' || trackBytes[2] != '3') {
			return EmbeddedMetadata.empty();
		}

		int version = trackBytes[3] & 0xFF;
		int flags = trackBytes[5] & 0xFF;
		int tagSize = syncSafeInt(trackBytes, 6);
		int offset = 10;
		int tagEnd = Math.min(trackBytes.length, offset + tagSize);
		// Flag bit 0x40 marks an extended header. Its size is sync-safe and counts its own 4 size
		// bytes for version 4; otherwise it is plain big-endian and leaves them out. At least 4
		// bytes are always skipped so the offset keeps moving forward.
		if ((flags & 0x40) != 0 && offset + 4 <= tagEnd) {
			int extendedHeaderSize = version == 4 ? syncSafeInt(trackBytes, offset) : 4 + bigEndianInt(trackBytes, offset);
			offset += Math.max(4, extendedHeaderSize);
		}

		String title = "";
		String artist = "";
		String album = "";
		byte[] artwork = null;

		// Each frame has a 10-byte header: a 4-character id, a 4-byte size and 2 flag bytes.
		while (offset + 10 <= tagEnd) {
			String frameId = ascii(trackBytes, offset, 4);
			// A zero or blank id means the padding after the last frame.
			if (frameId.isBlank() || frameId.chars().allMatch(character -> character == 0)) {
				break;
			}

			// Example: size bytes 00 00 01 00 read as 256 big-endian but 128 sync-safe.
			int frameSize = version == 4 ? syncSafeInt(trackBytes, offset + 4) : bigEndianInt(trackBytes, offset + 4);
			// A zero size would not advance the loop, and a frame running past the tag means
			// damaged data, so parsing stops and keeps what was found so far.
			if (frameSize <= 0 || offset + 10 + frameSize > tagEnd) {
				break;
			}

			int frameDataOffset = offset + 10;
			// Later frames with the same id overwrite earlier ones.
			if ("TIT2".equals(frameId)) {
				title = decodeTextFrame(trackBytes, frameDataOffset, frameSize);
			} else if ("TPE1".equals(frameId)) {
				artist = decodeTextFrame(trackBytes, frameDataOffset, frameSize);
			} else if ("TALB".equals(frameId)) {
				album = decodeTextFrame(trackBytes, frameDataOffset, frameSize);
			} else if ("APIC".equals(frameId)) {
				artwork = decodeApicFrame(trackBytes, frameDataOffset, frameSize);
			}

			offset = frameDataOffset + frameSize;
		}

		return new EmbeddedMetadata(title, artist, album, artwork);
	}

	/**
	 * Walks the metadata blocks after the 4-byte "fLaC" marker. Each block header is one byte with
	 * a last-block flag (0x80) and a type (low 7 bits), then a 24-bit big-endian length. Example:
	 * header 84 00 00 28 is the last block, type 4, 40 bytes long.
	 */
	private static EmbeddedMetadata readFlacMetadata(byte[] trackBytes) {
		if (trackBytes.length < 8 || trackBytes[0] != 'f' || trackBytes[1] != 'L' || trackBytes[2] != 'a' || trackBytes[3] != 'C') {
			return EmbeddedMetadata.empty();
		}

		boolean lastBlock = false;
		int offset = 4;
		String title = "";
		String artist = "";
		String album = "";
		byte[] artwork = null;

		while (!lastBlock && offset + 4 <= trackBytes.length) {
			int header = trackBytes[offset] & 0xFF;
			lastBlock = (header & 0x80) != 0;
			int blockType = header & 0x7F;
			int length = bigEndianInt24(trackBytes, offset + 1);
			int dataOffset = offset + 4;
			// A block claiming more bytes than the file holds ends the scan with what was
			// collected.
			if (length < 0 || dataOffset + length > trackBytes.length) {
				break;
			}

			// Type 4 is the Vorbis comment block and type 6 the picture block; other types are
			// skipped by their length.
			if (blockType == 4) {
				FlacVorbisComment comment = readFlacVorbisComment(trackBytes, dataOffset, length);
				title = comment.title();
				artist = comment.artist();
				album = comment.album();
			} else if (blockType == 6) {
				artwork = readFlacPicture(trackBytes, dataOffset, length);
			}

			offset = dataOffset + length;
		}

		return new EmbeddedMetadata(title, artist, album, artwork);
	}

	/**
	 * Tries the Vorbis comment header packet (type byte 3 then "vorbis", 7 bytes) before the Opus
	 * "OpusTags" packet (8 bytes). A packet counts only if it yields at least one field; otherwise
	 * the next reader is tried.
	 */
	private static EmbeddedMetadata readOggMetadata(byte[] trackBytes) {
		EmbeddedMetadata vorbisMetadata = readOggCommentPacket(trackBytes, new byte[] {3, 'v', 'o', 'r', 'b', 'i', 's'}, 7);
		if (!vorbisMetadata.title().isBlank()
				|| !vorbisMetadata.artist().isBlank()
				|| !vorbisMetadata.album().isBlank()
				|| vorbisMetadata.artworkBytes() != null) {
			return vorbisMetadata;
		}

		EmbeddedMetadata opusMetadata = readOggCommentPacket(trackBytes, "OpusTags".getBytes(StandardCharsets.ISO_8859_1), 8);
		if (!opusMetadata.title().isBlank()
				|| !opusMetadata.artist().isBlank()
				|| !opusMetadata.album().isBlank()
				|| opusMetadata.artworkBytes() != null) {
			return opusMetadata;
		}

		// Reached when neither packet was found or both gave nothing.
		return readOggFallbackMetadata(trackBytes);
	}

	/**
	 * Searches the whole file for the keys instead of parsing pages, so it can find comments the
	 * packet reader missed. METADATA_BLOCK_PICTURE holds a base64 picture block; COVERART, tried
	 * only when that gives nothing, holds base64 image bytes directly.
	 */
	private static EmbeddedMetadata readOggFallbackMetadata(byte[] trackBytes) {
		String title = scanAsciiCommentValue(trackBytes, "TITLE=");
		String artist = scanAsciiCommentValue(trackBytes, "ARTIST=");
		String album = scanAsciiCommentValue(trackBytes, "ALBUM=");
		byte[] artwork = decodeBase64Picture(scanAsciiCommentValue(trackBytes, "METADATA_BLOCK_PICTURE="));
		if (artwork == null) {
			artwork = decodeBase64Raw(scanAsciiCommentValue(trackBytes, "COVERART="));
		}
		return new EmbeddedMetadata(title, artist, album, artwork);
	}

	/**
	 * After the signature come a little-endian vendor-string length and the string, a
	 * little-endian comment count, then that many entries, each a little-endian length followed by
	 * UTF-8 "KEY=value". Keys compare case-insensitively and a repeated key keeps its last value.
	 */
	private static EmbeddedMetadata readOggCommentPacket(byte[] trackBytes, byte[] signature, int signatureLength) {
		byte[] packet = findOggPacket(trackBytes, signature);
		if (packet == null) {
			return EmbeddedMetadata.empty();
		}

		try {
			int cursor = signatureLength;
			int limit = packet.length;
			int vendorLength = littleEndianInt(packet, cursor);
			// A negative vendor length counts as zero; an oversized one is stopped by the check
			// below or by the catch.
			cursor += 4 + Math.max(0, vendorLength);
			if (cursor + 4 > limit) {
				return EmbeddedMetadata.empty();
			}

			int commentCount = littleEndianInt(packet, cursor);
			cursor += 4;

			String title = "";
			String artist = "";
			String album = "";
			byte[] artwork = null;
			// Also stops when fewer than 4 bytes remain, so a count larger than the packet holds
			// cannot read past it.
			for (int index = 0; index < commentCount && cursor + 4 <= limit; index++) {
				int commentLength = littleEndianInt(packet, cursor);
				cursor += 4;
				if (commentLength < 0 || cursor + commentLength > limit) {
					break;
				}

				String comment = new String(packet, cursor, commentLength, StandardCharsets.UTF_8);
				cursor += commentLength;

				int separator = comment.indexOf('=');
				// Skips entries with no '=' and entries whose key would be empty.
				if (separator <= 0) {
					continue;
				}

				String key = comment.substring(0, separator).toUpperCase(Locale.ROOT);
				String value = comment.substring(separator + 1).trim();
				if ("TITLE".equals(key)) {
					title = value;
				} else if ("ARTIST".equals(key)) {
					artist = value;
				} else if ("ALBUM".equals(key)) {
					album = value;
				} else if ("METADATA_BLOCK_PICTURE".equals(key)) {
					// A later METADATA_BLOCK_PICTURE replaces artwork taken from COVERART, while
					// COVERART never replaces artwork already set.
					artwork = decodeBase64Picture(value);
				} else if ("COVERART".equals(key) && artwork == null) {
					artwork = decodeBase64Raw(value);
				}
			}

			return new EmbeddedMetadata(title, artist, album, artwork);
		} catch (Exception ignored) {
			return EmbeddedMetadata.empty();
		}
	}

	@Nullable
	private static byte[] findOggPacket(byte[] trackBytes, byte[] signature) {
		ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
		int cursor = 0;

		while (cursor + 27 <= trackBytes.length) {
			if (trackBytes[cursor] != 'O'
					|| trackBytes[cursor + 1] != 'g'
					|| trackBytes[cursor + 2] != 'g'
					|| trackBytes[cursor + 3] != 'S') {
				// Bytes outside a page are stepped over one at a time until the next "OggS".
				cursor++;
				continue;
			}

			int segmentCount = trackBytes[cursor + 26] & 0xFF;
			int lacingTableOffset = cursor + 27;
			int bodyOffset = lacingTableOffset + segmentCount;
			if (bodyOffset > trackBytes.length) {
				break;
			}

			int bodyCursor = bodyOffset;
			for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
				int segmentLength = trackBytes[lacingTableOffset + segmentIndex] & 0xFF;
				// A truncated page ends the search with no packet.
				if (bodyCursor + segmentLength > trackBytes.length) {
					return null;
				}

				packetBuffer.write(trackBytes, bodyCursor, segmentLength);
				bodyCursor += segmentLength;
				if (segmentLength < 255) {
					byte[] packet = packetBuffer.toByteArray();
					if (startsWith(packet, signature)) {
						return packet;
					}
					packetBuffer.reset();
				}
			}

			cursor = bodyCursor;
		}

		return null;
	}

	/**
	 * Same comment layout as the Ogg reader, read in place between offset and offset plus length,
	 * without picture keys because FLAC keeps artwork in its own block.
	 */
	private static FlacVorbisComment readFlacVorbisComment(byte[] trackBytes, int offset, int length) {
		try {
			int cursor = offset;
			int limit = offset + length;
			int vendorLength = littleEndianInt(trackBytes, cursor);
			cursor += 4 + Math.max(0, vendorLength);
			if (cursor + 4 > limit) {
				return FlacVorbisComment.empty();
			}

			int commentCount = littleEndianInt(trackBytes, cursor);
			cursor += 4;
			String title = "";
			String artist = "";
			String album = "";

			for (int index = 0; index < commentCount && cursor + 4 <= limit; index++) {
				int commentLength = littleEndianInt(trackBytes, cursor);
				cursor += 4;
				if (commentLength < 0 || cursor + commentLength > limit) {
					break;
				}

				String comment = new String(trackBytes, cursor, commentLength, StandardCharsets.UTF_8);
				cursor += commentLength;

				int separator = comment.indexOf('=');
				if (separator <= 0) {
					continue;
				}

				String key = comment.substring(0, separator).toUpperCase(Locale.ROOT);
				String value = comment.substring(separator + 1).trim();
				if ("TITLE".equals(key)) {
					title = value;
				} else if ("ARTIST".equals(key)) {
					artist = value;
				} else if ("ALBUM".equals(key)) {
					album = value;
				}
			}

			return new FlacVorbisComment(title, artist, album);
		} catch (Exception ignored) {
			return FlacVorbisComment.empty();
		}
	}

	@Nullable
	private static byte[] readFlacPicture(byte[] trackBytes, int offset, int length) {
		try {
			int cursor = offset;
			int limit = offset + length;
			cursor += 4;

			int mimeLength = bigEndianInt(trackBytes, cursor);
			cursor += 4 + Math.max(0, mimeLength);
			int descriptionLength = bigEndianInt(trackBytes, cursor);
			cursor += 4 + Math.max(0, descriptionLength);
			cursor += 16;

			int dataLength = bigEndianInt(trackBytes, cursor);
			cursor += 4;
			if (dataLength <= 0 || cursor + dataLength > limit) {
				return null;
			}

			byte[] imageData = new byte[dataLength];
			System.arraycopy(trackBytes, cursor, imageData, 0, dataLength);
			return imageData;
		} catch (Exception ignored) {
			return null;
		}
	}

	@Nullable
	private static byte[] decodeBase64Picture(String value) {
		byte[] pictureBlock = decodeBase64Raw(value);
		if (pictureBlock == null) {
			return null;
		}
		return parsePictureBlock(pictureBlock);
	}

	@Nullable
	private static byte[] decodeBase64Raw(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}

		String normalized = value.replace("\0", "").trim();
		try {
			return Base64.getDecoder().decode(normalized);
		} catch (Exception ignored) {
		}

		try {
			return Base64.getMimeDecoder().decode(normalized);
		} catch (Exception ignored) {
		}

		try {
			return Base64.getMimeDecoder().decode(normalized.replaceAll("\\s+", ""));
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Returns the value after the first occurrence of key that has a non-empty value. The value
	 * ends at a control byte below 0x20 or at 0x7F, so a NUL-terminated "title=Song" yields
	 * "Song"; bytes of 0x80 and above are kept so UTF-8 text survives.
	 */
	private static String scanAsciiCommentValue(byte[] trackBytes, String key) {
		byte[] keyBytes = key.getBytes(StandardCharsets.ISO_8859_1);
		for (int index = 0; index <= trackBytes.length - keyBytes.length; index++) {
			if (matchesIgnoreCase(trackBytes, index, keyBytes)) {
				int start = index + keyBytes.length;
				int end = start;
				while (end < trackBytes.length && isCommentByte(trackBytes[end])) {
					end++;
				}
				if (end > start) {
					return new String(trackBytes, start, end - start, StandardCharsets.UTF_8).trim();
				}
			}
		}

		return "";
	}

	@Nullable
	private static byte[] parsePictureBlock(byte[] pictureBlock) {
		try {
			int cursor = 0;
			cursor += 4;
			int mimeLength = bigEndianInt(pictureBlock, cursor);
			cursor += 4 + Math.max(0, mimeLength);
			int descriptionLength = bigEndianInt(pictureBlock, cursor);
			cursor += 4 + Math.max(0, descriptionLength);
			cursor += 16;

			int dataLength = bigEndianInt(pictureBlock, cursor);
			cursor += 4;
			if (dataLength <= 0 || cursor + dataLength > pictureBlock.length) {
				return null;
			}

			byte[] imageData = new byte[dataLength];
			System.arraycopy(pictureBlock, cursor, imageData, 0, dataLength);
			return imageData;
		} catch (Exception ignored) {
			return null;
		}
	}

	@Nullable
	private static byte[] decodeApicFrame(byte[] trackBytes, int offset, int frameSize) {
		try {
			int limit = offset + frameSize;
			int encoding = trackBytes[offset] & 0xFF;
			int cursor = offset + 1;
			int mimeEnd = findZero(trackBytes, cursor, limit, 1);
			cursor = mimeEnd + 1;
			// Skips the picture-type byte.
			cursor++;

			// When no terminator is found findZero returns limit, which moves the cursor past the
			// frame and gives null below.
			int descriptionEnd = findZero(trackBytes, cursor, limit, textTerminatorSize(encoding));
			cursor = descriptionEnd + textTerminatorSize(encoding);
			if (cursor >= limit) {
				return null;
			}

			byte[] artwork = new byte[limit - cursor];
			System.arraycopy(trackBytes, cursor, artwork, 0, artwork.length);
			return artwork.length == 0 ? null : artwork;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * The first byte picks the charset, and NUL characters are removed afterward so terminators do
	 * not stay in the string. A frame of one byte or less holds no text.
	 */
	private static String decodeTextFrame(byte[] trackBytes, int offset, int frameSize) {
		if (frameSize <= 1) {
			return "";
		}

		int encoding = trackBytes[offset] & 0xFF;
		Charset charset = charsetForEncoding(encoding);
		int dataOffset = offset + 1;
		int dataLength = frameSize - 1;
		String value = new String(trackBytes, dataOffset, dataLength, charset);
		return value.replace("\0", "").trim();
	}

	/**
	 * javax.sound reports "duration" in microseconds. Values above 1000 are divided by one
	 * million, so 215,000,000 gives 215 seconds; values of 1000 or less are returned unchanged.
	 */
	private static int durationSeconds(Map<String, Object> properties) {
		Object duration = properties.get("duration");
		if (duration instanceof Number number) {
			long rawDuration = number.longValue();
			if (rawDuration > 1_000L) {
				return (int) Math.max(0L, rawDuration / 1_000_000L);
			}
			return (int) Math.max(0L, rawDuration);
		}

		// Used only when there is no numeric duration. A non-numeric value falls through to -1,
		// which means the length is unknown. The ID3 length tag is in milliseconds.
		String tagLength = firstProperty(properties, "mp3.id3tag.length");
		if (!tagLength.isBlank()) {
			try {
				// Example: "215000" gives 215; integer division drops any fraction of a second.
				return Integer.parseInt(tagLength) / 1_000;
			} catch (NumberFormatException ignored) {
			}
		}

		return -1;
	}

	/**
	 * Falls back to the part of the track name after its last '/', so "packs/battle" becomes
	 * "battle", or to the whole name when it has no slash.
	 */
	private static String titleFor(TrackCatalog.TrackEntry track, EmbeddedMetadata embeddedMetadata) {
		String title = blankToNull(embeddedMetadata.title());
		if (title != null) {
			return title;
		}
		int pathSeparator = track.trackName().lastIndexOf('/');
		return pathSeparator >= 0 ? track.trackName().substring(pathSeparator + 1) : track.trackName();
	}

	private static String sourceLabel(TrackCatalog.TrackEntry track) {
		// This label is also part of searchText, so the source can be searched.
		return track.config() ? "config" : Objects.requireNonNullElse(track.namespace(), "resource-pack");
	}

	private static int controlPointCount(@Nullable SBRJsonReader.TrackConfig config) {
		return config == null ? 0 : config.controlPointCount();
	}

	/**
	 * Start time of each rank in STYLE_RANK_SEQUENCE order, skipping "NOTHING"; an empty list
	 * without a config. rankTimings builds the same values keyed by rank.
	 */
	public static List<Float> rankStartTimes(@Nullable SBRJsonReader.TrackConfig config) {
		List<Float> values = new ArrayList<>();
		if (config == null) {
			return values;
		}

		for (String rank : BattleUtils.STYLE_RANK_SEQUENCE) {
			if (!"NOTHING".equals(rank)) {
				values.add(config.startTimeForRank(rank));
			}
		}
		return values;
	}

	private static Map<String, Float> rankTimings(@Nullable SBRJsonReader.TrackConfig config) {
		// LinkedHashMap keeps the ranks in sequence order for anyone iterating the map.
		LinkedHashMap<String, Float> timings = new LinkedHashMap<>();
		if (config == null) {
			return timings;
		}

		for (String rank : BattleUtils.STYLE_RANK_SEQUENCE) {
			if (!"NOTHING".equals(rank)) {
				timings.put(rank, config.startTimeForRank(rank));
			}
		}
		return timings;
	}

	private static List<Float> controlPoints(@Nullable SBRJsonReader.TrackConfig config) {
		if (config == null) {
			return List.of();
		}
		// An unmodifiable copy, so later changes to the config's list do not reach the details.
		return List.copyOf(config.controlpoints);
	}

	/**
	 * Returns the first value that is non-blank once NULs are stripped and it is trimmed, or ""
	 * when none is; never null.
	 */
	private static String firstProperty(Map<String, Object> properties, String... keys) {
		for (String key : keys) {
			Object value = properties.get(key);
			if (value == null) {
				continue;
			}

			String normalized = value.toString().replace("\0", "").trim();
			if (!normalized.isBlank()) {
				return normalized;
			}
		}

		return "";
	}

	/**
	 * Keeps only the low 7 bits of each byte, so 4 bytes carry 28 bits. Example: 00 00 02 01 is 2
	 * × 128 + 1 = 257.
	 */
	private static int syncSafeInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x7F) << 21)
				| ((bytes[offset + 1] & 0x7F) << 14)
				| ((bytes[offset + 2] & 0x7F) << 7)
				| (bytes[offset + 3] & 0x7F);
	}

	private static int bigEndianInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24)
				| ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}

	/**
	 * Used for FLAC block lengths; the result ranges from 0 to 16,777,215.
	 */
	private static int bigEndianInt24(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 16)
				| ((bytes[offset + 1] & 0xFF) << 8)
				| (bytes[offset + 2] & 0xFF);
	}

	/**
	 * Example: 10 00 00 00 reads as 16.
	 */
	private static int littleEndianInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF)
				| ((bytes[offset + 1] & 0xFF) << 8)
				| ((bytes[offset + 2] & 0xFF) << 16)
				| ((bytes[offset + 3] & 0xFF) << 24);
	}

	private static String ascii(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
	}

	private static boolean startsWith(byte[] bytes, byte[] prefix) {
		if (bytes.length < prefix.length) {
			return false;
		}

		for (int index = 0; index < prefix.length; index++) {
			if (bytes[index] != prefix[index]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each byte is taken as a Latin-1 character and both sides are upper-cased, so "Title=" in the
	 * file matches "TITLE=".
	 */
	private static boolean matchesIgnoreCase(byte[] bytes, int offset, byte[] expected) {
		if (offset + expected.length > bytes.length) {
			return false;
		}

		for (int index = 0; index < expected.length; index++) {
			int actual = bytes[offset + index] & 0xFF;
			int wanted = expected[index] & 0xFF;
			if (Character.toUpperCase((char) actual) != Character.toUpperCase((char) wanted)) {
				return false;
			}
		}

		return true;
	}

	private static boolean isCommentByte(byte value) {
		int unsigned = value & 0xFF;
		return unsigned >= 0x20 && unsigned != 0x7F;
	}

	/**
	 * Checks for step consecutive zero bytes at start, start plus step and so on, so UTF-16
	 * terminators only match on 2-byte boundaries. Returns limit when none is found.
	 */
	private static int findZero(byte[] bytes, int start, int limit, int step) {
		for (int index = start; index + step <= limit; index += step) {
			boolean zero = true;
			for (int cursor = 0; cursor < step; cursor++) {
				zero &= bytes[index + cursor] == 0;
			}
			if (zero) {
				return index;
			}
		}
		return limit;
	}

	/**
	 * ID3 encodings 1 and 2 are UTF-16 and end strings with two zero bytes; the others use one.
	 */
	private static int textTerminatorSize(int encoding) {
		return encoding == 1 || encoding == 2 ? 2 : 1;
	}

	/**
	 * ID3 text encoding byte: 0 Latin-1, 1 UTF-16 with byte-order mark, 2 UTF-16 big-endian, 3
	 * UTF-8; unknown values fall back to Latin-1.
	 */
	private static Charset charsetForEncoding(int encoding) {
		return switch (encoding) {
			case 1 -> StandardCharsets.UTF_16;
			case 2 -> StandardCharsets.UTF_16BE;
			case 3 -> StandardCharsets.UTF_8;
			default -> StandardCharsets.ISO_8859_1;
		};
	}

	@Nullable
	private static String blankToNull(String value) {
		// Lets TrackDetails use null for a missing artist, album or title, instead of "" or
		// whitespace.
		return value == null || value.isBlank() ? null : value;
	}

	/**
	 * empty() is used when the file could not be read or recognised, so durationSeconds finds no
	 * keys.
	 */
	private record AudioProperties(Map<String, Object> properties) {
		private static AudioProperties empty() {
			return new AudioProperties(Map.of());
		}
	}

	/**
	 * Missing text fields are "", not null, so withFallback and the Ogg checks can call isBlank
	 * directly.
	 */
	private record EmbeddedMetadata(String title, String artist, String album, @Nullable byte[] artworkBytes) {
		private static EmbeddedMetadata empty() {
			return new EmbeddedMetadata("", "", "", null);
		}

		/**
		 * Fills only blank fields from the properties; artwork is kept as is because the
		 * properties never supply it.
		 */
		private EmbeddedMetadata withFallback(Map<String, Object> properties) {
			return new EmbeddedMetadata(
					title.isBlank() ? firstProperty(properties, "title") : title,
					artist.isBlank() ? firstProperty(properties, "author", "artist") : artist,
					album.isBlank() ? firstProperty(properties, "album") : album,
					artworkBytes
			);
		}

		@Nullable
		public byte[] artworkBytes() {
			return artworkBytes;
		}
	}

	private record FlacVorbisComment(String title, String artist, String album) {
		private static FlacVorbisComment empty() {
			return new FlacVorbisComment("", "", "");
		}
	}

	/**
	 * artist, album and artworkBytes are null when absent, and durationSeconds is -1 when unknown.
	 */
	public record TrackDetails(TrackCatalog.TrackEntry track,
							   String title,
							   @Nullable String artist,
							   @Nullable String album,
							   int durationSeconds,
							   String sourceLabel,
							   boolean hasCustomMetadata,
							   int controlPointCount,
							   Map<String, Float> rankTimings,
							   List<Float> controlPoints,
							   @Nullable byte[] artworkBytes) {
		/**
		 * Uses the selector when neither artist nor album is known.
		 */
		public String subtitle() {
			if (artist != null && album != null) {
				return artist + " - " + album;
			}
			if (artist != null) {
				return artist;
			}
			if (album != null) {
				return album;
			}
			return track.selector();
		}

		/**
		 * Lowercased so a lowercased query can match it with a plain substring test; missing
		 * artist or album adds only an extra space.
		 */
		public String searchText() {
			return String.join(
							" ",
							track.selector(),
							title,
							artist == null ? "" : artist,
							album == null ? "" : album,
							sourceLabel
					)
					.toLowerCase(Locale.ROOT);
		}

		@Nullable
		public String artist() {
			return artist;
		}

		@Nullable
		public String album() {
			return album;
		}

		@Nullable
		public byte[] artworkBytes() {
			return artworkBytes;
		}
	}
}
