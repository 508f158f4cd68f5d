/*
 * Keeps the latest music-state Snapshot in one atomic reference, so one thread can publish it and
 * another can read it without locking. clear puts back the idle snapshot, and logJump writes the
 * details of a track jump to the mod logger at debug level.
 */
package net.drametix.stylishbattleranks.sound;

import java.util.concurrent.atomic.AtomicReference;

import net.drametix.stylishbattleranks.StylishBattleRanks;

public final class BattleMusicDebug {
    private static final AtomicReference<Snapshot> SNAPSHOT = new AtomicReference<>(Snapshot.idle());

    private BattleMusicDebug() {
    }

    public static void publish(Snapshot snapshot) {
        SNAPSHOT.set(snapshot);
    }

    public static Snapshot snapshot() {
        return SNAPSHOT.get();
    }

    public static void clear() {
        SNAPSHOT.set(Snapshot.idle());
    }

    public static void logJump(String track, String fromRank, String toRank, float controlPoint, float targetTime, float currentTime) {
        StylishBattleRanks.LOGGER.debug(
                "music jump track={} from={} to={} controlPoint={} target={} current={}",
                track,
                fromRank,
                toRank,
                controlPoint,
                targetTime,
                currentTime
        );
    }

    /**
     * Values are stored as given. nextControlPointTime is a boxed Float so it can be null, as in
     * the idle snapshot, which pairs it with index -1.
     */
    public record Snapshot(boolean active, String track, int styleScore, String currentRank, String appliedRank,
                           boolean dynamic, float musicTime, float musicEnergy, float musicPulse,
                           int nextControlPointIndex, Float nextControlPointTime, boolean paused, String status) {
        public static Snapshot idle() {
            return new Snapshot(false, "", 0, "NOTHING", "NOTHING", false, 0.0F, 0.0F, 0.0F, -1, null, false, "idle");
        }
    }
}
