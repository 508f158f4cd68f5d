/*
 * Holds the client's battle as a countdown in seconds plus a style score and rank. startBattle
 * sets the countdown to 10, and sync sets it to 10 or 0. tick lowers it and, on reaching zero,
 * clears the score and repeat tracking but leaves the rank for clearStyleRank. Every other score
 * change goes through setScore, which keeps the rank and the session flag in step with the score.
 */
package net.drametix.stylishbattleranks.state;

import java.util.Objects;

import net.drametix.stylishbattleranks.style.StyleRank;

public class CombatState implements ICombatState {
    // A battle ends after this many seconds without a hit that restarts it.
    private static final int BATTLE_TIMEOUT_SECONDS = 10;

    private final Style style = new Style();
    private int secondsLeft;
    private boolean styleWork;
    private Object lastRepeatKey;
    private int repeatCount;

    @Override
    public boolean isInCombat() {
        return secondsLeft > 0;
    }

    @Override
    public void tick() {
        if (secondsLeft > 0 && --secondsLeft == 0) {
            // The style session ends with the battle; the rank stays until clearStyleRank.
            style.score = 0;
            styleWork = false;
            lastRepeatKey = null;
            repeatCount = 0;
        }
    }

    @Override
    public boolean getStyleWork() {
        return styleWork;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public void startBattle() {
        secondsLeft = BATTLE_TIMEOUT_SECONDS;
    }

    @Override
    public int addStyleScore(Object repeatKey, int score) {
        // A key equal to the previous one, as Objects.equals decides, raises the count; any other
        // key resets it to 0.
        repeatCount = Objects.equals(repeatKey, lastRepeatKey) ? repeatCount + 1 : 0;
        lastRepeatKey = repeatKey;
        // Each repeat in a row halves the award, e.g. 10, 5, 2, 1, 0.
        int award = score >> Math.min(repeatCount, 31);
        setScore(style.score + award);
        return award;
    }

    @Override
    public int applyStylePenalty(int penalty) {
        int before = style.score;
        setScore(Math.max(0, before - penalty));
        // For example, a score of 5 with a penalty of 10 sets the score to 0 and returns -5.
        return style.score - before;
    }

    @Override
    public void sync(boolean inCombat, int styleScore) {
        secondsLeft = inCombat ? BATTLE_TIMEOUT_SECONDS : 0;
        setScore(styleScore);
    }

    private void setScore(int score) {
        style.score = score;
        style.rank = StyleRank.fromScore(score);
        // The session counts as running exactly while the score is above zero.
        styleWork = score > 0;
    }
}
