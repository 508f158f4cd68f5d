/*
 * Builds a client-side TOML config for SBRConfig on first use and exposes typed getters and
 * setters over it. Every accessor calls init first, so no separate setup call is needed. Each
 * setter changes the object returned by getCurrentConfig and then calls save, which normalizes
 * that object and rewrites the file.
 */
package net.drametix.stylishbattleranks.config;

import net.drametix.shadowconfig.config.BaseShadowConfig;
import net.drametix.shadowconfig.config.ConfigSide;
import net.drametix.shadowconfig.config.exstensions.toml.SCTomlConfig;
import net.drametix.stylishbattleranks.StylishBattleRanks;

public final class ConfigInit {
    private static BaseShadowConfig<SBRConfig> configImpl;

    private ConfigInit() {
    }

    /**
     * The null check inside a synchronized method means concurrent first callers build the config
     * only once; later calls return at once.
     */
    public static synchronized void init() {
        if (configImpl != null) {
            return;
        }

        configImpl = SCTomlConfig.Builder.builder(SBRConfig.class)
                .defaults(new SBRConfig())
                .modId(StylishBattleRanks.MOD_ID)
                .side(ConfigSide.CLIENT)
                .build();
    }

    public static SBRConfig get() {
        init();
        return getConfig();
    }

    public static void save() {
        init();
        configImpl.rewrite(normalize(getConfig()));
    }

    /**
     * Reports false only when get throws IllegalStateException; any other exception still
     * propagates to the caller.
     */
    public static boolean isAvailable() {
        try {
            get();
            return true;
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    public static double volumeValue() {
        // Clamping on read as well covers values loaded from the file outside 0 to 1, e.g. a
        // stored 1.7 reads as 1.0.
        return clamp(get().volumeValue);
    }

    public static void setVolumeValue(double value) {
        SBRConfig config = get();
        config.volumeValue = clamp(value);
        save();
    }

    public static String selectedTrack() {
        String track = get().selectedTrack;
        return track == null ? "" : track;
    }

    public static void setSelectedTrack(String selectedTrack) {
        SBRConfig config = get();
        // A null argument is stored as the empty string, matching what selectedTrack returns for a
        // null field.
        config.selectedTrack = selectedTrack == null ? "" : selectedTrack;
        save();
    }

    public static boolean showBattleScore() {
        return get().showBattleScore;
    }

    public static void setShowBattleScore(boolean value) {
        SBRConfig config = get();
        config.showBattleScore = value;
        save();
    }

    public static boolean showBattleDebug() {
        return get().showBattleDebug;
    }

    public static void setShowBattleDebug(boolean value) {
        SBRConfig config = get();
        config.showBattleDebug = value;
        save();
    }

    private static SBRConfig getConfig() {
        return configImpl.getCurrentConfig();
    }

    /**
     * Math.min caps at 1.0, then Math.max raises to 0.0: -0.2 gives 0.0, 0.4 stays 0.4, 3.0 gives
     * 1.0.
     */
    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(value, 1.0D));
    }

    /**
     * Changes and returns the same object, so the in-memory config is normalized too, not only the
     * written data.
     */
    private static SBRConfig normalize(SBRConfig config) {
        config.volumeValue = clamp(config.volumeValue);
        config.selectedTrack = config.selectedTrack == null ? "" : config.selectedTrack;
        return config;
    }
}
