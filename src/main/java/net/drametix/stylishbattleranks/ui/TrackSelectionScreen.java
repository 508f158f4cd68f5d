/*
 * Presents the track library as a two-column screen: a searchable, scrolling list of tracks on the
 * left and, on the right, a details panel with artwork, a clickable preview timeline and rank
 * metadata. Tracks come from TrackLibrary, are filtered by a trimmed lowercase query and are
 * pushed into the inner TrackList as TrackRow entries. Clicking a row selects and previews it
 * through TrackPreviewPlayer, and Apply writes the selector into ConfigInit and reloads
 * BattleMusicPlayer. Each tick compares the query and the library version with those of the last
 * rebuild, and rebuilds the list when either differs. Artwork textures are created lazily per
 * selector and kept until a refresh or removal of the screen releases them.
 */
package net.drametix.stylishbattleranks.ui;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.sound.BattleMusicPlayer;
import net.drametix.stylishbattleranks.sound.TrackCatalog;
import net.drametix.stylishbattleranks.sound.TrackLibrary;
import net.drametix.stylishbattleranks.sound.TrackPreviewPlayer;

import org.jetbrains.annotations.Nullable;

public final class TrackSelectionScreen extends class_437 {
    private static final int OUTER_MARGIN = 20;
    private static final int HEADER_HEIGHT = 28;
    private static final int SEARCH_HEIGHT = 20;
    private static final int FOOTER_HEIGHT = 24;
    private static final int COLUMN_GAP = 12;
    private static final int LEFT_COLUMN_WIDTH = 260;
    private static final int PANEL_PADDING = 10;
    private static final int ARTWORK_SIZE = 192;
    private static final int LINE_GAP = 12;
    // Shared across screen instances so reopening the screen restores the last browsed track.
    private static @Nullable String rememberedSelector;

    private final @Nullable class_437 parent;
    /**
     * Decoded artwork keyed by track selector. computeIfAbsent stores nothing when creation
     * returns null, so a failed decode is attempted again on the next draw.
     */
    private final Map<String, ArtworkTexture> artworkTextures = new HashMap<>();

    private List<TrackCatalog.TrackEntry> allTracks = List.of();
    private TrackList trackList;
    private class_342 searchBox;
    private class_4185 applyButton;
    private class_4185 refreshButton;
    private class_4185 previewButton;
    private class_4185 stopButton;
    /**
     * Normalized query used by the last rebuild; the tick compares against it to decide whether
     * filtering must run again.
     */
    private String lastQuery = "";
    /**
     * Starts at -1 until loadTracks or rebuildTrackList records the real library version, which
     * the tick compares to spot library changes.
     */
    private long lastLibraryVersion = -1L;
    private @Nullable TrackCatalog.TrackEntry selectedTrack;
    /**
     * Hit area of the preview bar, rewritten by drawTimeline every frame it draws and read by
     * isInsideTimeline; the width stays 0 until a timeline has been drawn, so clicks before that
     * never count as timeline hits.
     */
    private int timelineX;
    private int timelineY;
    private int timelineWidth;
    private int timelineHeight;

    /**
     * The parent screen is what method_25419 switches back to; it may be null.
     */
    public TrackSelectionScreen(@Nullable class_437 parent) {
        super(class_2561.method_43471("sbr.ui.track_selector.title"));
        this.parent = parent;
    }

    public static void open(@Nullable class_437 parent) {
        class_310.method_1551().method_1507(new TrackSelectionScreen(parent));
    }

    /**
     * Order matters: tracks and the initial selection must exist before the list is filled. The
     * search box must come before the list because listTop reads its y position. The buttons must
     * exist before updateButtonState, which returns early while applyButton is null.
     */
    @Override
    protected void method_25426() {
        loadTracks();
        initSearchBox();
        initTrackList();
        initButtons();
        rebuildTrackList();
        updateButtonState();
    }

    @Override
    public void method_25410(class_310 minecraft, int width, int height) {
        // The typed query is captured before the super call and written back after it, so the
        // filter survives and the rebuild below uses the same text.
        String query = searchBox == null ? "" : searchBox.method_1882();
        super.method_25410(minecraft, width, height);
        if (searchBox != null) {
            searchBox.method_1852(query);
        }
        rebuildTrackList();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        searchBox.method_1865();
        updateButtonState();
        // The query is trimmed and lowercased, so adding a trailing space or changing case does
        // not trigger a rebuild. Typing "boss" changes it from "" to "boss" and causes one.
        String query = normalizedQuery();
        long version = TrackLibrary.version();
        if (!query.equals(lastQuery) || version != lastLibraryVersion) {
            rebuildTrackList();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: backdrop, panel fills and frame, then the list, the widgets from super, and
        // finally the header, details and preview status on top. The details panel also refreshes
        // the timeline hit area each frame.
        method_25420(guiGraphics);
        drawBackground(guiGraphics);
        drawFrame(guiGraphics);
        trackList.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        drawHeader(guiGraphics);
        drawDetailsPanel(guiGraphics, detailsLeft(), contentTop(), detailsWidth(), contentHeight());
        drawPreviewControls(guiGraphics);
    }

    @Override
    public void method_25420(class_332 guiGraphics) {
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790, 0xF012141B, 0xF01A1F2A);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // The preview is stopped before switching screens, so it does not keep playing under the
        // parent.
        TrackPreviewPlayer.stop();
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25432() {
        // Removal also stops the preview and frees every registered artwork texture; this runs
        // alongside the stop in method_25419.
        super.method_25432();
        TrackPreviewPlayer.stop();
        releaseArtworkTextures();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click on the bar seeks within the selected track. For a 200 px bar, a click 50 px in
        // gives fraction 0.25, so a 180 s track starts previewing at 45 s. With an unknown
        // duration it starts from 0. Clicks elsewhere go to super.
        if (isInsideTimeline(mouseX, mouseY) && selectedTrack != null) {
            float fraction = (float) ((mouseX - timelineX) / Math.max(1.0D, timelineWidth));
            TrackPreviewPlayer.PreviewSnapshot previewSnapshot = TrackPreviewPlayer.snapshot();
            float durationSeconds = previewDurationSeconds(selectedTrack, previewSnapshot);
            TrackPreviewPlayer.preview(
                    selectedTrack,
                    durationSeconds <= 0.0F ? 0.0F : durationSeconds * fraction
            );
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Selection priority is the remembered selector, then the configured track, then the first
     * track. If the library is empty and nothing matched, the old selectedTrack is left as is, and
     * rebuildTrackList clears it when the filtered list comes back empty.
     */
    private void loadTracks() {
        this.allTracks = TrackLibrary.tracks();
        TrackLibrary.preload(this.allTracks);
        this.lastLibraryVersion = TrackLibrary.version();
        TrackCatalog.TrackEntry currentTrack = findRememberedTrack();
        if (currentTrack == null) {
            currentTrack = findCurrentConfiguredTrack();
        }
        if (currentTrack != null) {
            this.selectedTrack = currentTrack;
        } else if (!this.allTracks.isEmpty()) {
            this.selectedTrack = this.allTracks.get(0);
        }
    }

    private void initSearchBox() {
        // The width is at least 96. At screen width 1000 the column is 260, giving 260 - 20 - 8 =
        // 232. At width 300 the column is 100, which gives 72, so it is raised to 96.
        int searchWidth = Math.max(96, leftColumnWidth() - PANEL_PADDING * 2 - 8);
        this.searchBox = new class_342(
                this.field_22793,
                OUTER_MARGIN + PANEL_PADDING,
                headerBottom() + 8,
                searchWidth,
                SEARCH_HEIGHT,
                class_2561.method_43471("sbr.ui.track_selector.search")
        );
        this.searchBox.method_1880(120);
        this.searchBox.method_47404(class_2561.method_43471("sbr.ui.track_selector.search_hint"));
        this.searchBox.method_25365(true);
        this.method_37063(this.searchBox);
    }

    private void initTrackList() {
        // Rows are 36 px tall to fit the title at +6 and the subtitle at +18. The list spans from
        // below the search box to the footer.
        this.trackList = new TrackList(
                this.field_22787,
                leftColumnWidth(),
                this.field_22790,
                listTop(),
                footerTop(),
                36
        );
        this.method_25429(this.trackList);
    }

    private void initButtons() {
        // The button width is a fifth of the inner width, clamped to 76..100. Width 1000 gives
        // (1000 - 64) / 5 = 187, capped to 100. Width 400 gives 67, raised to 76.
        int buttonWidth = Math.max(76, Math.min(100, (this.field_22789 - OUTER_MARGIN * 2 - 24) / 5));
        int rowOneY = footerTop() + 2;
        int rowTwoY = rowOneY + 22;
        int rightEdge = this.field_22789 - OUTER_MARGIN - 8;
        // Below 860 px the buttons wrap into two rows, with Apply and Done on the second row.
        // footerTop reserves 46 px instead of 24 for that case, and the second row ends at
        // footerTop + 44.
        boolean compactLayout = this.field_22789 < 860;

        this.refreshButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("sbr.ui.track_selector.refresh"),
                        button -> refreshLibrary()
                )
                .method_46434(OUTER_MARGIN + 8, rowOneY, buttonWidth, SEARCH_HEIGHT)
                .method_46431());

        // Wide layout packs Preview, Stop, Apply and Done leftward from rightEdge with 6 px gaps.
        // At width 1000 rightEdge is 972, so they sit at 554, 660, 766 and 872. Compact layout
        // puts Preview and Stop where Apply and Done go.
        this.previewButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("sbr.ui.track_selector.pause"),
                        button -> TrackPreviewPlayer.togglePause()
                )
                .method_46434(
                        compactLayout ? rightEdge - buttonWidth * 2 - 6 : rightEdge - buttonWidth * 4 - 18,
                        rowOneY,
                        buttonWidth,
                        SEARCH_HEIGHT
                )
                .method_46431());

        this.stopButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("sbr.ui.track_selector.stop"),
                        button -> TrackPreviewPlayer.stop()
                )
                .method_46434(
                        compactLayout ? rightEdge - buttonWidth : rightEdge - buttonWidth * 3 - 12,
                        rowOneY,
                        buttonWidth,
                        SEARCH_HEIGHT
                )
                .method_46431());

        this.applyButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("sbr.ui.track_selector.apply"),
                        button -> applySelectedTrack()
                )
                .method_46434(
                        rightEdge - buttonWidth * 2 - 6,
                        compactLayout ? rowTwoY : rowOneY,
                        buttonWidth,
                        SEARCH_HEIGHT
                )
                .method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("gui.done"),
                        button -> method_25419()
                )
                .method_46434(
                        rightEdge - buttonWidth,
                        compactLayout ? rowTwoY : rowOneY,
                        buttonWidth,
                        SEARCH_HEIGHT
                )
                .method_46431());
    }

    /**
     * The preview is stopped and the cached textures are released before the library reloads, so
     * no artwork keyed by an old selector outlives it. loadTracks then re-picks the selection and
     * the rebuild refilters.
     */
    private void refreshLibrary() {
        TrackPreviewPlayer.stop();
        releaseArtworkTextures();
        TrackLibrary.refresh();
        loadTracks();
        rebuildTrackList();
        updateButtonState();
    }

    private void applySelectedTrack() {
        if (selectedTrack == null) {
            return;
        }

        // After the config holds this selector, updateButtonState disables Apply, because the
        // selection now equals ConfigInit.selectedTrack().
        ConfigInit.setSelectedTrack(selectedTrack.selector());
        BattleMusicPlayer.reloadCurrentTrack();
        updateButtonState();
    }

    private void rebuildTrackList() {
        // The query and version are recorded first, so the next tick sees no change and does not
        // rebuild again.
        this.lastQuery = normalizedQuery();
        this.lastLibraryVersion = TrackLibrary.version();
        List<TrackCatalog.TrackEntry> filteredTracks = filteredTracks();
        trackList.replaceEntries(filteredTracks);
        // The selection is kept and scrolled into view if it survives the filter. Otherwise the
        // first visible track is selected without preview, which also overwrites
        // rememberedSelector. With no matches, both the screen and list selections are cleared.
        if (selectedTrack != null && filteredTracks.contains(selectedTrack)) {
            trackList.centerOnTrack(selectedTrack);
        } else if (!filteredTracks.isEmpty()) {
            selectTrack(filteredTracks.get(0), false);
        } else {
            selectedTrack = null;
            trackList.method_25313(null);
        }
        updateButtonState();
    }

    private List<TrackCatalog.TrackEntry> filteredTracks() {
        String query = normalizedQuery();
        if (query.isBlank()) {
            // A blank query returns allTracks itself rather than a copy.
            return allTracks;
        }

        List<TrackCatalog.TrackEntry> result = new ArrayList<>();
        for (TrackCatalog.TrackEntry track : allTracks) {
            if (matchesQuery(track, query)) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * A track matches on a substring of its lowercased selector, name or extension, or failing
     * those on its cached details' searchText, which is used as is against the already lowercased
     * query. Tracks whose details are not cached can match only on the first three fields.
     */
    private boolean matchesQuery(TrackCatalog.TrackEntry track, String query) {
        String selector = track.selector().toLowerCase(Locale.ROOT);
        if (selector.contains(query)
                || track.trackName().toLowerCase(Locale.ROOT).contains(query)
                || track.extension().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }

        TrackLibrary.TrackDetails details = TrackLibrary.cached(track);
        return details != null && details.searchText().contains(query);
    }

    private String normalizedQuery() {
        // Gives "" while the search box does not exist yet, so filtering before init shows every
        // track.
        return this.searchBox == null ? "" : this.searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The selector is also stored statically for the next time the screen opens. Details are
     * requested so the row and panel can show metadata. Only clicks pass preview = true.
     */
    private void selectTrack(TrackCatalog.TrackEntry track, boolean preview) {
        this.selectedTrack = track;
        rememberedSelector = track.selector();
        TrackLibrary.request(track);
        if (preview) {
            TrackPreviewPlayer.preview(track);
        }
        updateButtonState();
    }

    private void updateButtonState() {
        if (applyButton == null) {
            return;
        }

        // Apply is enabled only when something is selected and it differs from the configured
        // selector.
        applyButton.field_22763 = selectedTrack != null && !selectedTrack.selector().equals(ConfigInit.selectedTrack());
        TrackPreviewPlayer.PreviewSnapshot previewSnapshot = TrackPreviewPlayer.snapshot();
        // Pause/resume is usable only while a preview is active, but Stop is also usable while one
        // is still loading.
        boolean previewActive = previewSnapshot.active() || previewSnapshot.loading();
        previewButton.field_22763 = previewSnapshot.active();
        previewButton.method_25355(class_2561.method_43471(
                previewSnapshot.paused() ? "sbr.ui.track_selector.resume" : "sbr.ui.track_selector.pause"
        ));
        stopButton.field_22763 = previewActive;
    }

    private void drawBackground(class_332 guiGraphics) {
        // Fills the whole body below the header and draws a 1 px separator 6 px left of the
        // details column. The list column gets an extra tint that stops COLUMN_GAP short of the
        // details.
        guiGraphics.method_25294(
                OUTER_MARGIN,
                headerBottom() + 2,
                this.field_22789 - OUTER_MARGIN,
                this.field_22790 - OUTER_MARGIN,
                0x8618202C
        );

        int separatorX = detailsLeft() - 6;
        guiGraphics.method_25294(separatorX, headerBottom() + 2, separatorX + 1, this.field_22790 - OUTER_MARGIN, 0x40FFFFFF);
        guiGraphics.method_25294(OUTER_MARGIN, headerBottom() + 2, detailsLeft() - COLUMN_GAP, this.field_22790 - OUTER_MARGIN, 0x2210161F);
    }

    private void drawFrame(class_332 guiGraphics) {
        // Lighter lines on the top and left edges and darker ones on the bottom and right give the
        // outer frame a bevel.
        guiGraphics.method_25294(OUTER_MARGIN, OUTER_MARGIN, this.field_22789 - OUTER_MARGIN, OUTER_MARGIN + 1, 0x50FFFFFF);
        guiGraphics.method_25294(OUTER_MARGIN, this.field_22790 - OUTER_MARGIN - 1, this.field_22789 - OUTER_MARGIN, this.field_22790 - OUTER_MARGIN, 0x30000000);
        guiGraphics.method_25294(OUTER_MARGIN, OUTER_MARGIN, OUTER_MARGIN + 1, this.field_22790 - OUTER_MARGIN, 0x30FFFFFF);
        guiGraphics.method_25294(this.field_22789 - OUTER_MARGIN - 1, OUTER_MARGIN, this.field_22789 - OUTER_MARGIN, this.field_22790 - OUTER_MARGIN, 0x30000000);
    }

    private void drawHeader(class_332 guiGraphics) {
        guiGraphics.method_51439(this.field_22793, this.field_22785, OUTER_MARGIN + PANEL_PADDING, HEADER_HEIGHT, 0xFFFFFF, false);
        // A blank configured selector is shown as "-". The label is shortened to fit the details
        // column minus 12 px.
        String currentSelector = ConfigInit.selectedTrack().isBlank() ? "-" : ConfigInit.selectedTrack();
        String currentLabel = class_2561.method_43469("sbr.ui.track_selector.current", currentSelector).getString();
        guiGraphics.method_51433(
                this.field_22793,
                ellipsize(currentLabel, detailsWidth() - 12),
                detailsLeft(),
                HEADER_HEIGHT,
                0xA8B5C7,
                false
        );
    }

    /**
     * Prefers the library's cached duration, then the preview's own duration if the preview is of
     * this same track, else 0, which callers treat as unknown.
     */
    private float previewDurationSeconds(TrackCatalog.TrackEntry track, TrackPreviewPlayer.PreviewSnapshot previewSnapshot) {
        TrackLibrary.TrackDetails details = TrackLibrary.cached(track);
        if (details != null && details.durationSeconds() > 0.0F) {
            return details.durationSeconds();
        }

        if (previewSnapshot.trackSelector().equals(track.selector()) && previewSnapshot.durationSeconds() > 0.0F) {
            return previewSnapshot.durationSeconds();
        }

        return 0.0F;
    }

    private void drawPreviewControls(class_332 guiGraphics) {
        TrackPreviewPlayer.PreviewSnapshot previewSnapshot = TrackPreviewPlayer.snapshot();
        // Nothing is drawn unless a preview is active or loading. The status line sits 14 px above
        // the footer in the details column.
        if (!previewSnapshot.active() && !previewSnapshot.loading()) {
            return;
        }

        String label = previewSnapshot.loading()
                ? class_2561.method_43471("sbr.ui.track_selector.loading").getString()
                : class_2561.method_43469(
                "sbr.ui.track_selector.preview_status",
                previewSnapshot.currentTimeLabel(),
                previewSnapshot.durationLabel()
        ).getString();

        guiGraphics.method_51433(
                this.field_22793,
                ellipsize(label, detailsWidth() - 12),
                detailsLeft(),
                footerTop() - 14,
                0xA8B5C7,
                false
        );
    }

    /**
     * Details are requested on every draw of the panel, and the panel shows a loading message
     * until TrackLibrary.cached returns them. The content is stacked top-down, with each helper
     * returning the next y.
     */
    private void drawDetailsPanel(class_332 guiGraphics, int x, int y, int width, int height) {
        if (selectedTrack == null) {
            drawCenteredText(guiGraphics, class_2561.method_43471("sbr.ui.track_selector.no_tracks"), x, y, width, 0xA8B5C7);
            return;
        }

        TrackLibrary.request(selectedTrack);
        TrackLibrary.TrackDetails details = TrackLibrary.cached(selectedTrack);
        if (details == null) {
            drawCenteredText(guiGraphics, class_2561.method_43471("sbr.ui.track_selector.loading"), x, y, width, 0xA8B5C7);
            return;
        }

        int cursorY = y + PANEL_PADDING;
        cursorY = drawArtwork(guiGraphics, details, x + PANEL_PADDING, cursorY, width - PANEL_PADDING * 2);
        cursorY += 6;
        guiGraphics.method_51433(this.field_22793, details.title(), x + PANEL_PADDING, cursorY, 0xFFFFFF, false);
        cursorY += LINE_GAP;
        guiGraphics.method_51433(this.field_22793, details.subtitle(), x + PANEL_PADDING, cursorY, 0xA8B5C7, false);
        cursorY += 14;
        cursorY = drawTimeline(guiGraphics, details, x + PANEL_PADDING, cursorY, width - PANEL_PADDING * 2);
        cursorY += 6;
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.selector"), selectedTrack.selector());
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.source"), details.sourceLabel());
        // Drops the first character of the extension, so ".ogg" is shown as OGG.
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.format"), selectedTrack.extension().substring(1).toUpperCase(Locale.ROOT));
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.duration"), formatDuration(details.durationSeconds()));
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.artist"), fallbackValue(details.artist()));
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.album"), fallbackValue(details.album()));
        cursorY += 4;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("sbr.ui.track_selector.rank_metadata"), x + PANEL_PADDING, cursorY, 0xFFFFFF, false);
        cursorY += LINE_GAP;

        // Without custom metadata, the panel ends with a notice after the rank heading.
        if (!details.hasCustomMetadata()) {
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("sbr.ui.track_selector.rank_metadata_missing"), x + PANEL_PADDING, cursorY, 0xA8B5C7, false);
            return;
        }

        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.dynamic"), class_2561.method_43471("sbr.ui.track_selector.dynamic_yes").getString());
        cursorY = drawDetailLine(guiGraphics, cursorY, x, width, class_2561.method_43471("sbr.ui.track_selector.control_points"), Integer.toString(details.controlPointCount()));
        drawWrappedValue(
                guiGraphics,
                x + PANEL_PADDING,
                cursorY,
                width - PANEL_PADDING * 2,
                class_2561.method_43471("sbr.ui.track_selector.rank_timings"),
                formatRankTimings(details)
        );
    }

    private int drawTimeline(class_332 guiGraphics, TrackLibrary.TrackDetails details, int x, int y, int width) {
        TrackPreviewPlayer.PreviewSnapshot previewSnapshot = TrackPreviewPlayer.snapshot();
        boolean previewingSelectedTrack = previewSnapshot.active() && details.track().selector().equals(previewSnapshot.trackSelector());
        // Falls back to the preview snapshot's duration when the details have none.
        float durationSeconds = details.durationSeconds() > 0 ? details.durationSeconds() : previewSnapshot.durationSeconds();
        int barY = y + 12;
        int barHeight = 6;
        timelineX = x;
        timelineY = barY;
        timelineWidth = width;
        // The clickable height adds 8 px below the 6 px bar.
        timelineHeight = barHeight + 8;

        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("sbr.ui.track_selector.preview_timeline"), x, y, 0xA8B5C7, false);
        guiGraphics.method_25294(x, barY, x + width, barY + barHeight, 0x50000000);

        // Markers and progress are drawn only with a known duration. Control points span the bar
        // in grey, and rank timings stick out 2 px above and below it in yellow.
        if (durationSeconds > 0.0F) {
            for (float controlPoint : details.controlPoints()) {
                drawTimelineMarker(guiGraphics, x, barY, width, barHeight, controlPoint, durationSeconds, 0x90AAB4C0);
            }
            for (float rankTime : details.rankTimings().values()) {
                drawTimelineMarker(guiGraphics, x, barY - 2, width, barHeight + 4, rankTime, durationSeconds, 0xD6FFD966);
            }

            // Progress shows only when the active preview is the selected track. At 45 s of 180 s
            // on a 200 px bar, 50 px are filled, clamped to 0..width.
            float progress = previewingSelectedTrack ? previewSnapshot.currentSecond() / durationSeconds : 0.0F;
            int filledWidth = Math.max(0, Math.min(width, Math.round(width * progress)));
            guiGraphics.method_25294(x, barY, x + filledWidth, barY + barHeight, 0xB87CFF7C);
        }

        String leftLabel = previewingSelectedTrack ? previewSnapshot.currentTimeLabel() : "0:00";
        // The right label is the rounded duration, so an unknown duration shows "0:00".
        String rightLabel = formatDuration(Math.round(durationSeconds));
        guiGraphics.method_51433(this.field_22793, leftLabel, x, barY + 10, 0xFFFFFF, false);
        guiGraphics.method_51433(this.field_22793, rightLabel, x + width - this.field_22793.method_1727(rightLabel), barY + 10, 0xFFFFFF, false);
        // The bar starts 12 px below y and the time labels 10 px below the bar, so the next
        // content starts 34 px below y.
        return barY + 22;
    }

    private void drawTimelineMarker(class_332 guiGraphics, int x, int y, int width, int height, float second, float durationSeconds, int color) {
        if (durationSeconds <= 0.0F) {
            return;
        }

        // The fraction is clamped to 0..1 and the x to the last pixel of the bar, so a 200 s
        // marker on a 180 s track lands at x + width - 1.
        float fraction = Math.max(0.0F, Math.min(1.0F, second / durationSeconds));
        int markerX = x + Math.min(width - 1, Math.max(0, Math.round(width * fraction)));
        guiGraphics.method_25294(markerX, y, markerX + 1, y + height, color);
    }

    private int drawArtwork(class_332 guiGraphics, TrackLibrary.TrackDetails details, int x, int y, int availableWidth) {
        // The box is 192 px or the available width if smaller, and the method always returns y +
        // size, so the lines below do not move whether or not artwork exists.
        int size = Math.min(ARTWORK_SIZE, availableWidth);
        ArtworkTexture artworkTexture = artworkTexture(details);
        if (artworkTexture == null) {
            guiGraphics.method_25294(x, y, x + size, y + size, 0x40000000);
            drawCenteredText(guiGraphics, class_2561.method_43471("sbr.ui.track_selector.no_artwork"), x, y + size / 2 - 4, size, 0xA8B5C7);
            return y + size;
        }

        // Images are only shrunk, never enlarged. A 512x256 image in a 192 box gets scale 0.375,
        // giving 192x96, centered 48 px down.
        float scale = Math.min(1.0F, Math.min((float) size / Math.max(1, artworkTexture.width()), (float) size / Math.max(1, artworkTexture.height())));
        int drawWidth = Math.max(1, Math.round(artworkTexture.width() * scale));
        int drawHeight = Math.max(1, Math.round(artworkTexture.height() * scale));
        int drawX = x + (size - drawWidth) / 2;
        int drawY = y + (size - drawHeight) / 2;

        guiGraphics.method_25294(x, y, x + size, y + size, 0x40000000);
        guiGraphics.method_51448().method_22903();
        // The texture is drawn at its native size at 0,0 after offsetting to drawX/drawY and
        // scaling by scale, so it ends up drawWidth x drawHeight.
        guiGraphics.method_51448().method_46416(drawX, drawY, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
        guiGraphics.method_25290(artworkTexture.location(), 0, 0, 0.0F, 0.0F, artworkTexture.width(), artworkTexture.height(), artworkTexture.width(), artworkTexture.height());
        guiGraphics.method_51448().method_22909();
        return y + size;
    }

    private @Nullable ArtworkTexture artworkTexture(TrackLibrary.TrackDetails details) {
        // No artwork bytes means the placeholder box is drawn.
        if (details.artworkBytes() == null) {
            return null;
        }

        return this.artworkTextures.computeIfAbsent(details.track().selector(), selector -> createArtworkTexture(selector, details.artworkBytes()));
    }

    /**
     * Decodes the bytes, wraps the image as a texture and registers it under a path with ':' and
     * '/' turned into '_', so "a:b/c" becomes "sbr_track_art/a_b_c". Any exception yields null and
     * the placeholder.
     */
    private @Nullable ArtworkTexture createArtworkTexture(String selector, byte[] artworkBytes) {
        try {
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(artworkBytes));
            class_1043 texture = new class_1043(image);
            texture.method_4527(false, false);
            class_2960 location = this.field_22787.method_1531().method_4617(
                    "sbr_track_art/" + selector.replace(':', '_').replace('/', '_'),
                    texture
            );
            // The stored width and height come from the decoded image and drive the scaling in
            // drawArtwork.
            return new ArtworkTexture(location, texture, image.method_4307(), image.method_4323());
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Each texture is unregistered and closed, and the map is cleared, so later draws decode again
     * from fresh details.
     */
    private void releaseArtworkTextures() {
        for (ArtworkTexture texture : this.artworkTextures.values()) {
            this.field_22787.method_1531().method_4615(texture.location());
            texture.texture().close();
        }
        this.artworkTextures.clear();
    }

    /**
     * Values align at a fixed 112 px column and are shortened to the remaining width, which is at
     * least 20 px. The method returns y + 12.
     */
    private int drawDetailLine(class_332 guiGraphics, int y, int x, int width, class_2561 label, String value) {
        int textX = x + PANEL_PADDING;
        guiGraphics.method_51439(this.field_22793, label, textX, y, 0xA8B5C7, false);
        guiGraphics.method_51433(
                this.field_22793,
                ellipsize(value, Math.max(20, width - PANEL_PADDING * 2 - 112)),
                textX + 112,
                y,
                0xFFFFFF,
                false
        );
        return y + LINE_GAP;
    }

    /**
     * Wraps the value to lines of the available width, each LINE_GAP apart. The height used is not
     * returned, so this must be the last thing drawn in the panel.
     */
    private void drawWrappedValue(class_332 guiGraphics, int x, int y, int width, class_2561 label, String value) {
        guiGraphics.method_51439(this.field_22793, label, x, y, 0xA8B5C7, false);
        int valueX = x + 112;
        int valueWidth = Math.max(20, width - 112);
        List<class_5481> lines = this.field_22793.method_1728(
                class_2561.method_43470(value),
                valueWidth
        );
        for (int index = 0; index < lines.size(); index++) {
            guiGraphics.method_51430(this.field_22793, lines.get(index), valueX, y + index * LINE_GAP, 0xFFFFFF, false);
        }
    }

    /**
     * Gives "key m:ss" pairs joined by ", " in the map's iteration order; an entry "S" at 75.4 s
     * becomes "S 1:15".
     */
    private String formatRankTimings(TrackLibrary.TrackDetails details) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Float> entry : details.rankTimings().entrySet()) {
            parts.add(entry.getKey() + " " + formatDuration(Math.round(entry.getValue())));
        }
        return String.join(", ", parts);
    }

    private void drawCenteredText(class_332 guiGraphics, class_2561 component, int x, int y, int width, int color) {
        guiGraphics.method_51439(
                this.field_22793,
                component,
                x + (width - this.field_22793.method_27525(component)) / 2,
                y,
                color,
                false
        );
    }

    /**
     * Exact selector match against the config; the first match wins, and null means the configured
     * track is not in the library.
     */
    private @Nullable TrackCatalog.TrackEntry findCurrentConfiguredTrack() {
        String currentTrack = ConfigInit.selectedTrack();
        for (TrackCatalog.TrackEntry track : this.allTracks) {
            if (track.selector().equals(currentTrack)) {
                return track;
            }
        }
        return null;
    }

    private @Nullable TrackCatalog.TrackEntry findRememberedTrack() {
        // A null or blank remembered selector falls through to the configured track in loadTracks.
        if (rememberedSelector == null || rememberedSelector.isBlank()) {
            return null;
        }

        for (TrackCatalog.TrackEntry track : this.allTracks) {
            if (track.selector().equals(rememberedSelector)) {
                return track;
            }
        }

        return null;
    }

    private boolean isInsideTimeline(double mouseX, double mouseY) {
        // Edges are inclusive, so a click exactly on the right end gives fraction 1.0 in
        // method_25402.
        return timelineWidth > 0
                && mouseX >= timelineX
                && mouseX <= timelineX + timelineWidth
                && mouseY >= timelineY
                && mouseY <= timelineY + timelineHeight;
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are added one by one until the
     * prefix plus "..." would overflow, then the last character is dropped. If even one character
     * plus "..." overflows, only "..." is returned.
     */
    private String ellipsize(String value, int maxWidth) {
        if (this.field_22793.method_1727(value) <= maxWidth) {
            return value;
        }

        String ellipsis = "...";
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            builder.append(value.charAt(index));
            if (this.field_22793.method_1727(builder.toString() + ellipsis) > maxWidth) {
                builder.setLength(Math.max(0, builder.length() - 1));
                return builder + ellipsis;
            }
        }

        return value;
    }

    private static String fallbackValue(@Nullable String value) {
        // Null or blank values are shown as "-".
        return value == null || value.isBlank() ? "-" : value;
    }

    /**
     * Negative input gives "-". Minutes are not capped, so 125 gives "2:05" and 3725 gives
     * "62:05".
     */
    private static String formatDuration(int durationSeconds) {
        if (durationSeconds < 0) {
            return "-";
        }
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds % 60;
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    private int headerBottom() {
        return OUTER_MARGIN + HEADER_HEIGHT;
    }

    private int listTop() {
        // Before the search box exists, a fixed offset of 36 below the header stands in for its
        // position.
        return this.searchBox == null ? headerBottom() + 36 : this.searchBox.method_46427() + SEARCH_HEIGHT + 8;
    }

    private int listBottom() {
        return footerTop() - 10;
    }

    private int footerTop() {
        // At height 480 on a wide screen this is 480 - 20 - 24 = 436. Compact screens reserve 46
        // px for two button rows.
        return this.field_22790 - OUTER_MARGIN - (this.field_22789 < 860 ? 46 : FOOTER_HEIGHT);
    }

    private int leftColumnWidth() {
        // The list column takes a third of the width up to 260, so width 600 gives 200.
        return Math.min(LEFT_COLUMN_WIDTH, this.field_22789 / 3);
    }

    private int detailsLeft() {
        // At width 1000 the details start at 20 + 260 + 12 = 292 and are 1000 - 292 - 20 = 688
        // wide.
        return OUTER_MARGIN + leftColumnWidth() + COLUMN_GAP;
    }

    private int detailsWidth() {
        return this.field_22789 - detailsLeft() - OUTER_MARGIN;
    }

    private int contentTop() {
        return headerBottom() + 8;
    }

    private int contentHeight() {
        // The panel ends 6 px above the footer.
        return footerTop() - contentTop() - 6;
    }

    /**
     * Scrolling list of TrackRow entries, placed at the outer margin and sized to the left column.
     */
    private final class TrackList extends class_4280<TrackRow> {
        private TrackList(class_310 minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
            this.method_31322(false);
            this.method_31323(false);
        }

        /**
         * Clears the existing rows and adds one row per track in list order.
         */
        private void replaceEntries(List<TrackCatalog.TrackEntry> tracks) {
            this.method_25339();
            for (TrackCatalog.TrackEntry track : tracks) {
                this.method_25321(new TrackRow(track));
            }
        }

        /**
         * Looks up the first row whose track equals the given one and hands it to method_25324; if
         * no row matches, nothing happens.
         */
        private void centerOnTrack(TrackCatalog.TrackEntry track) {
            for (TrackRow row : this.method_25396()) {
                if (row.track.equals(track)) {
                    this.method_25324(row);
                    return;
                }
            }
        }

        @Override
        public int method_25322() {
            // Rows are 12 px narrower than the list itself.
            return this.field_22742 - 12;
        }

        @Override
        public int method_25342() {
            return OUTER_MARGIN;
        }

        @Override
        protected int method_25329() {
            return OUTER_MARGIN + this.field_22742 - 6;
        }

        @Override
        public @Nullable class_364 method_25399() {
            return super.method_25336();
        }
    }

    /**
     * Each row draws a track and turns a click into a selection.
     */
    private final class TrackRow extends class_4280.class_4281<TrackRow> {
        private final TrackCatalog.TrackEntry track;

        private TrackRow(TrackCatalog.TrackEntry track) {
            this.track = track;
        }

        @Override
        public void method_25343(
                class_332 guiGraphics,
                int index,
                int top,
                int left,
                int rowWidth,
                int rowHeight,
                int mouseX,
                int mouseY,
                boolean hovered,
                float partialTick
        ) {
            boolean selected = track.equals(TrackSelectionScreen.this.selectedTrack);
            // Selected takes priority over hovered, which takes priority over the plain fill. The
            // fill stops 2 px short of the row height to leave a gap between rows.
            int background = selected ? 0xA03C4B66 : hovered ? 0x70303A4C : 0x40212631;
            guiGraphics.method_25294(left, top, left + rowWidth, top + rowHeight - 2, background);

            TrackLibrary.TrackDetails details = TrackLibrary.cached(track);
            // Falls back to the track name and selector until details are cached.
            String title = details == null ? track.trackName() : details.title();
            String subtitle = details == null ? track.selector() : details.subtitle();
            guiGraphics.method_51433(TrackSelectionScreen.this.field_22793, title, left + 8, top + 6, 0xFFFFFF, false);
            guiGraphics.method_51433(TrackSelectionScreen.this.field_22793, subtitle, left + 8, top + 18, 0xA8B5C7, false);
            // The row of the configured track gets a right-aligned yellow tag.
            if (track.selector().equals(ConfigInit.selectedTrack())) {
                class_2561 using = class_2561.method_43471("sbr.ui.track_selector.using");
                guiGraphics.method_51439(
                        TrackSelectionScreen.this.field_22793,
                        using,
                        left + rowWidth - TrackSelectionScreen.this.field_22793.method_27525(using) - 8,
                        top + 6,
                        0xFFD966,
                        false
                );
            }
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Button 0 selects the track and starts its preview. Other buttons are not handled
            // here and return false.
            if (button == 0) {
                TrackSelectionScreen.this.selectTrack(track, true);
                return true;
            }
            return false;
        }

        @Override
        public class_2561 method_37006() {
            TrackLibrary.TrackDetails details = TrackLibrary.cached(track);
            // Uses the cached title when present, otherwise the selector.
            return class_2561.method_43470(details == null ? track.selector() : details.title());
        }
    }

    /**
     * The location is used to draw and unregister the artwork, the texture to close it, and the
     * decoded size to scale it.
     */
    private record ArtworkTexture(
            class_2960 location,
            class_1043 texture,
            int width,
            int height
    ) {
    }
}
