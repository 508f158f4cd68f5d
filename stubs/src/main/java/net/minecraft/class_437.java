// Stand-in for Minecraft's Screen: a GUI screen routing input to its widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_437 implements class_364 {
    protected int field_22789;
    protected int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_339> renderables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public void method_25423(class_310 minecraft, int width, int height) {
        field_22787 = minecraft;
        field_22793 = minecraft.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        renderables.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25410(class_310 minecraft, int width, int height) {
        method_25423(minecraft, width, height);
    }

    public void method_25393() {
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        for (class_339 widget : renderables) {
            widget.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void method_25420(class_332 graphics) {
        // Fills the whole screen with one flat colour; the real screen draws a vertical gradient
        // over a world and a dirt texture when there is none.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        renderables.add(widget);
        return method_25429(widget);
    }

    protected <T extends class_364> T method_25429(T widget) {
        children.add(widget);
        return widget;
    }

    private @Nullable class_364 focusedChild() {
        return children.stream().filter(class_364::method_25370).findFirst().orElse(null);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                children.forEach(other -> other.method_25365(other == child));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        class_364 child = focusedChild();
        return child != null && child.method_25400(character, modifiers);
    }

    // Escape (256) closes the screen; other keys go to the focused child.
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Apart from Escape, keys go straight to the focused child; the real screen also moves
        // focus between widgets on Tab and the arrow keys.
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        class_364 child = focusedChild();
        return child != null && child.method_25404(keyCode, scanCode, modifiers);
    }
}
