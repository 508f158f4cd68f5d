/*
 * Maps rank names and combat scores onto StyleRankEnum levels, using NOTHING as the fallback in
 * both directions.
 */
package net.drametix.stylishbattleranks.style;

import java.util.Objects;

public class StyleRank {

    public enum StyleRankEnum {
        NOTHING, D, C, B, A, S, SS, SSS,
    }

    /**
     * Matching is exact and case-sensitive: "SS" gives SS, while "ss", null or any unknown text
     * gives NOTHING.
     */
    public static StyleRankEnum valueOf(String string) {
        if(Objects.equals(StyleRankEnum.D.name(), string)) return StyleRankEnum.D;
        else if(Objects.equals(StyleRankEnum.C.name(), string)) return StyleRankEnum.C;
        else if(Objects.equals(StyleRankEnum.B.name(), string)) return StyleRankEnum.B;
        else if(Objects.equals(StyleRankEnum.A.name(), string)) return StyleRankEnum.A;
        else if(Objects.equals(StyleRankEnum.S.name(), string)) return StyleRankEnum.S;
        else if(Objects.equals(StyleRankEnum.SS.name(), string)) return StyleRankEnum.SS;
        else if(Objects.equals(StyleRankEnum.SSS.name(), string)) return StyleRankEnum.SSS;

        return StyleRankEnum.NOTHING;
    }

    /**
     * Thresholds are exclusive: 250 gives SS, 251 gives SSS, 11 gives D, and 10 or less, including
     * negatives, gives NOTHING.
     */
    public static StyleRankEnum fromScore(int combatScore) {
        if(combatScore > 250) return StyleRankEnum.SSS;
        else if(combatScore > 200) return StyleRankEnum.SS;
        else if(combatScore > 150) return StyleRankEnum.S;
        else if(combatScore > 100) return StyleRankEnum.A;
        else if(combatScore > 50) return StyleRankEnum.B;
        else if(combatScore > 25) return StyleRankEnum.C;
        else if(combatScore > 10) return StyleRankEnum.D;

        return StyleRankEnum.NOTHING;
    }
}
