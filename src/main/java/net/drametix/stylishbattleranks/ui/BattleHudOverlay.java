/*
 * Keeps the state of one battle session and draws it as a right-aligned HUD box of recent scored
 * actions, with an optional current-score box beneath. syncBattleState starts and ends sessions;
 * recordAction adds non-negative scores to a running total and queues visible lines newest first.
 * render shows either the live list (at most five lines younger than five seconds) or, after a
 * session that had visible actions, the session total for five seconds. All state is static, and
 * expired lines and results are pruned on each render and hasVisibleContent call.
 */
package net.drametix.stylishbattleranks.ui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.drametix.stylishbattleranks.api.StylishBattle;

public final class BattleHudOverlay {
    private static final int MAX_VISIBLE_ACTIONS = 5;
    private static final long ACTION_LIFETIME_MS = 5_000L;
    private static final long ACTION_FADE_MS = 240L;
    private static final long RESULT_LIFETIME_MS = 5_000L;
    private static final int LINE_HEIGHT = 10;
    private static final int LINE_PADDING_X = 5;
    private static final int LINE_PADDING_Y = 4;
    private static final int SECTION_GAP = 4;
    private static final int BOX_MARGIN = 10;
    private static final int ANIMATION_OFFSET = 4;

    /**
     * Newest lines are at the head and oldest at the tail, so pruning removes from the tail.
     */
    private static final Deque<BattleActionLine> ACTION_LINES = new ArrayDeque<>();

    private static boolean battleActive;
    /**
     * Decides at session end whether a total is shown at all.
     */
    private static boolean battleHadVisibleActions;
    /**
     * Sum of the non-negative action scores: scores 30, -10 and 20 give 50, though the -10 line is
     * still displayed.
     */
    private static int battleEarnedScore;
    private static int battleResultScore;
    private static long battleResultStartedAtMs;
    /**
     * Zero means no result is pending; isResultVisible and pruning rely on this.
     */
    private static long battleResultEndsAtMs;

    private BattleHudOverlay() {

    }

    public static void reset() {
        ACTION_LINES.clear();
        battleActive = false;
        battleHadVisibleActions = false;
        battleEarnedScore = 0;
        battleResultScore = 0;
        battleResultStartedAtMs = 0L;
        battleResultEndsAtMs = 0L;
    }

    /**
     * Reacts only to changes: repeated calls with the same value do nothing, so an ongoing session
     * is not cleared.
     */
    public static void syncBattleState(boolean active) {
        if (active) {
            if (!battleActive) {
                beginBattleSession();
            }
            return;
        }

        if (battleActive) {
            endBattleSession();
        }
    }

    public static void beginBattleSession() {
        ACTION_LINES.clear();
        battleActive = true;
        battleHadVisibleActions = false;
        battleEarnedScore = 0;
        battleResultScore = 0;
        battleResultStartedAtMs = 0L;
        battleResultEndsAtMs = 0L;
    }

    /**
     * Ignored outside a session; invisible actions still add to the total but queue no line.
     */
    public static void recordAction(String actionKey, int score, boolean visible) {
        if (!battleActive) {
            return;
        }

        battleEarnedScore += Math.max(score, 0);
        if (!visible) {
            return;
        }

        battleHadVisibleActions = true;

        long now = class_156.method_658();
        ACTION_LINES.addFirst(new BattleActionLine(actionKey, score, now));
        pruneExpiredLines(now);
    }

    public static boolean hasVisibleContent() {
        pruneExpiredLines(class_156.method_658());
        // During a battle this reports content even when there is nothing to draw yet.
        return battleActive || !ACTION_LINES.isEmpty() || isResultVisible();
    }

    public static void render(class_332 guiGraphics, int anchorX, int anchorY, int anchorWidth, boolean showCurrentScore) {
        long now = class_156.method_658();
        pruneExpiredLines(now);

        if (battleActive) {
            renderLive(guiGraphics, anchorX, anchorY, anchorWidth, showCurrentScore, now);
        } else if (isResultVisible()) {
            renderResult(guiGraphics, anchorX, anchorY, anchorWidth, now);
        }
    }

    private static void renderLive(
        class_332 guiGraphics,
        int anchorX,
        int anchorY,
        int anchorWidth,
        boolean showCurrentScore,
        long now
    ) {
        List<BattleActionLine> visibleLines = visibleActionLines(now);
        if (visibleLines.isEmpty() && !showCurrentScore) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        // The width is the largest of the anchor width and each line's text width plus horizontal
        // padding.
        int maxWidth = anchorWidth;
        for (BattleActionLine line : visibleLines) {
            maxWidth = Math.max(maxWidth, lineWidth(font, line) + LINE_PADDING_X * 2);
        }

        if (showCurrentScore) {
            maxWidth = Math.max(maxWidth, currentScoreWidth(font) + LINE_PADDING_X * 2);
        }

        // Right-aligns the box to the anchor's right edge but never left of the margin: with
        // anchor x 300, width 100 and box width 150, the box starts at 250.
        int boxX = Math.max(BOX_MARGIN, anchorX + anchorWidth - maxWidth);
        int cursorY = anchorY;

        if (!visibleLines.isEmpty()) {
            int boxHeight = visibleLines.size() * LINE_HEIGHT + LINE_PADDING_Y * 2;
            drawBox(guiGraphics, boxX, cursorY, maxWidth, boxHeight, 0x78000000);
            for (int index = 0; index < visibleLines.size(); index++) {
                BattleActionLine line = visibleLines.get(index);
                cursorY = drawActionLine(guiGraphics, font, boxX, cursorY, maxWidth, line, now, index);
            }
        }

        if (showCurrentScore) {
            // The lines advance the cursor by LINE_HEIGHT each, so the box's vertical padding is
            // added before the gap.
            cursorY += visibleLines.isEmpty() ? 0 : LINE_PADDING_Y * 2 + SECTION_GAP;
            drawCurrentScore(guiGraphics, font, boxX, cursorY, maxWidth);
        }
    }

    private static void renderResult(class_332 guiGraphics, int anchorX, int anchorY, int anchorWidth, long now) {
        class_327 font = class_310.method_1551().field_1772;
        class_2561 label = class_2561.method_43471("sbr.ui.battle_total");
        String scoreText = formatScore(battleResultScore);
        // The 6-pixel gap between label and score matches the x offset used when the score is
        // drawn.
        int lineWidth = font.method_27525(label) + font.method_1727(scoreText) + 6;
        int boxWidth = Math.max(anchorWidth, lineWidth + LINE_PADDING_X * 2);
        int boxX = Math.max(BOX_MARGIN, anchorX + anchorWidth - boxWidth);
        int boxHeight = LINE_HEIGHT + LINE_PADDING_Y * 2;
        drawBox(guiGraphics, boxX, anchorY, boxWidth, boxHeight, 0x78000000);

        // The total fades in and out over the same window in which it stays visible.
        float alpha = fadeAlpha(now, battleResultStartedAtMs, battleResultEndsAtMs);
        int textX = boxX + LINE_PADDING_X;
        int textY = anchorY + LINE_PADDING_Y;
        int color = colorWithAlpha(0xFFFFFF, alpha);
        int scoreColor = colorWithAlpha(0xFFD966, alpha);
        guiGraphics.method_51439(font, label, textX, textY, color, true);
        guiGraphics.method_51433(font, scoreText, textX + font.method_27525(label) + 6, textY, scoreColor, true);
    }

    private static int drawActionLine(
        class_332 guiGraphics,
        class_327 font,
        int boxX,
        int cursorY,
        int boxWidth,
        BattleActionLine line,
        long now,
        int index
    ) {
        class_2561 label = class_2561.method_43471(line.actionKey());
        String scoreText = formatScore(line.score());
        float alpha = fadeAlpha(now, line.createdAtMs(), line.createdAtMs() + ACTION_LIFETIME_MS);
        // Each later line is pushed down one extra pixel per index, capped at SECTION_GAP, so the
        // line at index 3 sits at cursorY + 4 + 3.
        int lineY = cursorY + LINE_PADDING_Y + (index == 0 ? 0 : Math.min(SECTION_GAP, index));
        int textX = boxX + LINE_PADDING_X;
        int textColor = colorWithAlpha(0xFFFFFF, alpha);
        // Zero and positive scores are green; negative scores are red.
        int scoreColor = line.score() >= 0 ? colorWithAlpha(0x7CFF7C, alpha) : colorWithAlpha(0xFF7C7C, alpha);

        guiGraphics.method_51439(font, label, textX, lineY, textColor, true);
        guiGraphics.method_51433(font, scoreText, textX + font.method_27525(label) + 6, lineY, scoreColor, true);
        return cursorY + LINE_HEIGHT;
    }

    private static void drawCurrentScore(class_332 guiGraphics, class_327 font, int boxX, int cursorY, int boxWidth) {
        class_2561 label = class_2561.method_43471("sbr.ui.current_score");
        String scoreText = formatScore(StylishBattle.currentStyleScore());
        int boxHeight = LINE_HEIGHT + LINE_PADDING_Y * 2;
        drawBox(guiGraphics, boxX, cursorY, boxWidth, boxHeight, 0x50000000);

        int textX = boxX + LINE_PADDING_X;
        int textY = cursorY + LINE_PADDING_Y;
        guiGraphics.method_51439(font, label, textX, textY, 0xFFFFFF, true);
        guiGraphics.method_51433(font, scoreText, textX + font.method_27525(label) + 6, textY, 0xFFD966, true);
    }

    private static int currentScoreWidth(class_327 font) {
        class_2561 label = class_2561.method_43471("sbr.ui.current_score");
        return font.method_27525(label) + font.method_1727(formatScore(StylishBattle.currentStyleScore())) + 6;
    }

    private static int lineWidth(class_327 font, BattleActionLine line) {
        class_2561 label = class_2561.method_43471(line.actionKey());
        return font.method_27525(label) + font.method_1727(formatScore(line.score())) + 6;
    }

    /**
     * Walks from newest to oldest, keeps lines still within their lifetime and stops at five, so
     * older queued lines stay in the deque until pruned.
     */
    private static List<BattleActionLine> visibleActionLines(long now) {
        List<BattleActionLine> lines = new ArrayList<>();
        for (BattleActionLine line : ACTION_LINES) {
            if (now - line.createdAtMs() <= ACTION_LIFETIME_MS) {
                lines.add(line);
            }
            if (lines.size() == MAX_VISIBLE_ACTIONS) {
                break;
            }
        }
        return lines;
    }

    private static void pruneExpiredLines(long now) {
        // Pruning stops at the first line from the tail that has not expired.
        while (!ACTION_LINES.isEmpty() && now - ACTION_LINES.peekLast().createdAtMs() > ACTION_LIFETIME_MS) {
            ACTION_LINES.removeLast();
        }

        // An expired result is cleared entirely, which ends isResultVisible.
        if (battleResultEndsAtMs > 0L && now >= battleResultEndsAtMs) {
            battleResultEndsAtMs = 0L;
            battleResultScore = 0;
            battleResultStartedAtMs = 0L;
        }
    }

    private static boolean isResultVisible() {
        return battleResultEndsAtMs > 0L;
    }

    /**
     * A session without visible actions ends with nothing shown; otherwise its total is shown for
     * RESULT_LIFETIME_MS.
     */
    private static void endBattleSession() {
        battleActive = false;
        if (!battleHadVisibleActions) {
            battleEarnedScore = 0;
            battleResultScore = 0;
            battleResultStartedAtMs = 0L;
            battleResultEndsAtMs = 0L;
            ACTION_LINES.clear();
            return;
        }

        battleResultScore = battleEarnedScore;
        battleResultStartedAtMs = class_156.method_658();
        battleResultEndsAtMs = battleResultStartedAtMs + RESULT_LIFETIME_MS;
        ACTION_LINES.clear();
    }

    private static void drawBox(class_332 guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.method_25294(x, y, x + width, y + height, color);
    }

    /**
     * Ramps up over the first 240 ms and down over the last 240 ms. For start 0 and end 5000: now
     * 120 gives 0.5, 2000 gives 1, and 4880 gives 0.5; at or before start, or at or after end, it
     * gives 0. An empty window (end not after start) gives 1.
     */
    private static float fadeAlpha(long now, long start, long end) {
        if (end <= start) {
            return 1.0F;
        }

        long age = now - start;
        long total = end - start;
        if (age <= 0L) {
            return 0.0F;
        }
        if (age >= total) {
            return 0.0F;
        }

        float fadeIn = Math.min(1.0F, age / (float) ACTION_FADE_MS);
        float fadeOut = Math.min(1.0F, (end - now) / (float) ACTION_FADE_MS);
        return Math.max(0.0F, Math.min(fadeIn, fadeOut));
    }

    private static int colorWithAlpha(int color, float alpha) {
        // Alpha 0.5 rounds to 128, and 0xFFD966 at full alpha becomes 0xFFFFD966.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static String formatScore(int score) {
        // 15 gives "+15", 0 gives "+0" and -5 gives "-5".
        return (score >= 0 ? "+" : "") + score;
    }

    private record BattleActionLine(String actionKey, int score, long createdAtMs) {
    }
}
