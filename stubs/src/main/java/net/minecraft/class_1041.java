// Stand-in for Minecraft's Window: the GUI-scaled window size.
package net.minecraft;

public class class_1041 {
    /**
     * Fixed at 960 by 540 until set here; the game works it out from the window size and GUI
     * scale.
     */
    private volatile int width = 960;
    private volatile int height = 540;

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }

    public void setGuiScaledSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
