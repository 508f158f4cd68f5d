/*
 * Reports the platform target as the fixed string "fabric"; it keeps no state, so every call
 * returns the same value.
 */
package architectury_inject_stylishbattleranks_common_9375f9843c2846a48f2bd9cbfcdb25f1_1f0a0d79e9300fbce13634800e21805c7995cbdd251100d0bd340cc3f20af8e5stylishbattlerankscommon101201devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
