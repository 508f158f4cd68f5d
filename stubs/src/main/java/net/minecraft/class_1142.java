// Stand-in for Minecraft's MusicManager: vanilla music, playing until stopped.
package net.minecraft;

import org.slf4j.LoggerFactory;

public class class_1142 {
    private boolean playing = true;

    /**
     * Only clears a flag and logs here, while the game stops the sound.
     */
    public synchronized void method_4859() {
        if (playing) {
            playing = false;
            LoggerFactory.getLogger(class_1142.class).info("Vanilla music stopped");
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void startPlaying() {
        playing = true;
    }
}
