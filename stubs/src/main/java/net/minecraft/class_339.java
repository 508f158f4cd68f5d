// Stand-in for Minecraft's AbstractWidget: a rectangular widget with a message and focus.
package net.minecraft;

public abstract class class_339 implements class_364 {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean field_22763 = true;
    public class_2561 message;
    protected boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public int method_46427() {
        return y;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // The hit test checks only field_22763 and the box, while the real widget also requires it
        // to be visible.
        return field_22763 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick);
}
