/*
 * Holds the mod's settings as public mutable fields, each starting at its default value and
 * annotated with @ConfigComment text describing it.
 */
package net.drametix.stylishbattleranks.config;

import net.drametix.shadowconfig.annotation.ConfigComment;

public class SBRConfig {

    @ConfigComment("This is volume of all tracks. 1.0 is 100% volume and 0.38 is 38%. Default: 1.0")
    public double volumeValue = 1.0;

    @ConfigComment("Track name from config/stylishbattleranks/music or assets/<namespace>/stylishbattleranks/music " +
            "without extension. Supports .ogg, .flac or .mp3. Optional metadata can be placed in " +
            "config/stylishbattleranks/metadata or assets/<namespace>/stylishbattleranks/metadata as <track>.json.")
    public String selectedTrack = "";

    @ConfigComment("Show the current battle score under action notifications.")
    public boolean showBattleScore = false;

    @ConfigComment("Show battle debug overlay outside F3. In development environments it is shown automatically during battle.")
    public boolean showBattleDebug = false;

}
