// Stand-in for Minecraft's Button: a widget running an action on click.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        // Runs the action without a click sound; the real button plays one through the sound
        // manager before it is pressed.
        onPress.onPress(this);
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(x, y, x + width, y + height, !field_22763 ? 0xFF2A2A2A : method_25405(mouseX, mouseY) ? 0xFF6A6A6A : 0xFF4A4A4A);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_51439(font, message, x + (width - font.method_27525(message)) / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0, true);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
