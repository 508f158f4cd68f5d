// Stand-in for Minecraft's EditBox: a one-line text field.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int maxLength = 32;
    private class_2561 hint;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String method_1882() {
        return value;
    }

    public void method_1852(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    // Ticks the cursor blink in the game; the stand-in draws no cursor.
    public void method_1865() {
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(value);
    }

    public void method_47404(class_2561 hint) {
        this.hint = hint;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return focused = button == 0 && method_25405(mouseX, mouseY);
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!focused || !field_22763 || character < ' ' || character == 127 || character == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            // Typed characters always go to the end of the text, because the stub keeps no cursor;
            // the real EditBox inserts them at its cursor.
            value += character;
        }
        return true;
    }

    // Backspace (259) deletes the last character.
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || !field_22763 || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            // Drops the last code point, whereas the real field's backspace deletes the character
            // just before its cursor.
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        }
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(x, y, x + width, y + height, focused ? 0xFF000000 : 0xFF101010);
        boolean hinted = value.isEmpty() && hint != null;
        graphics.method_51433(font, hinted ? hint.getString() : value, x + 4, y + (height - 8) / 2, hinted ? 0x707070 : 0xE0E0E0, true);
    }
}
