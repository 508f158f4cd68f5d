package net.drametix.stylishbattleranks.state;

import net.drametix.stylishbattleranks.style.StyleRank;

/**
 * The client's battle: whether it runs, its timer, and the style session scored in it.
 */
public interface ICombatState {
    /**
     * True while the battle timer is above 0.
     */
    boolean isInCombat();

    /**
     * Called once a second while in combat; counts the battle timer down and ends the battle when
     * it runs out.
     */
    void tick();

    boolean getStyleWork();

    Style getStyle();

    /**
     * Starts a battle, or restarts the timer of the running one.
     */
    void startBattle();

    /**
     * Returns the score actually awarded, which is lower when the repeat key is the same as the
     * last one.
     */
    int addStyleScore(Object repeatKey, int score);

    /**
     * Returns the change to the score, zero or negative, since the score never drops below 0.
     */
    int applyStylePenalty(int penalty);

    /**
     * Takes over the battle data sent by the server.
     */
    void sync(boolean inCombat, int styleScore);

    /**
     * The fields can only be set inside the state package. The rank follows the score on every
     * change, except that clearStyleRank drops it to NOTHING while the score stays.
     */
    final class Style {
        int score;
        StyleRank.StyleRankEnum rank = StyleRank.StyleRankEnum.NOTHING;

        public int getScore() {
            return score;
        }

        public StyleRank.StyleRankEnum getRank() {
            return rank;
        }

        /**
         * The next change to the score recomputes the rank.
         */
        public void clearStyleRank() {
            rank = StyleRank.StyleRankEnum.NOTHING;
        }
    }
}
