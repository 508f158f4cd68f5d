// Stand-in for Minecraft's ObjectSelectionList: a scrolling list of selectable rows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Scroll changes only through method_25324 and the clamp in setScroll here. The stub has no
 * mouse-wheel, scrollbar-drag or arrow-key handling, so those events fall to class_364's defaults,
 * which return false. The real list scrolls and moves its selection on them.
 */
public abstract class class_4280<E extends class_4280.class_4281<E>> implements class_364 {
    protected final class_310 minecraft;
    protected int field_22742;
    private final int height;
    private final int y0;
    private final int y1;
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private @Nullable E selected;
    private @Nullable E focusedEntry;
    private int scroll;
    private boolean background = true;
    private boolean topAndBottom = true;
    private boolean focused;

    public class_4280(class_310 minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.field_22742 = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    public void method_31322(boolean render) {
        background = render;
    }

    public void method_31323(boolean render) {
        topAndBottom = render;
    }

    protected void method_25339() {
        children.clear();
        selected = focusedEntry = null;
    }

    protected int method_25321(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public List<E> method_25396() {
        return children;
    }

    protected void method_25324(E entry) {
        if (children.contains(entry)) {
            setScroll(children.indexOf(entry) * itemHeight + itemHeight / 2 - (y1 - y0) / 2);
        }
    }

    private void setScroll(int amount) {
        scroll = Math.max(0, Math.min(amount, children.size() * itemHeight - (y1 - y0 - 4)));
    }

    public int method_25322() {
        return 220;
    }

    public int method_25342() {
        return field_22742 / 2 - method_25322() / 2;
    }

    protected int method_25329() {
        return method_25342() + method_25322() + 4;
    }

    public @Nullable E method_25336() {
        return selected;
    }

    public void method_25313(@Nullable E entry) {
        selected = entry;
    }

    public @Nullable class_364 method_25399() {
        return focusedEntry;
    }

    // The row whose box holds the point, only within y0..y1.
    private @Nullable E entryAt(double mouseX, double mouseY) {
        int left = method_25342();
        int index = (int) Math.floor((mouseY - y0 - 4 + scroll) / itemHeight);
        boolean inside = mouseY >= y0 && mouseY <= y1 && mouseX >= left && mouseX < left + method_25322();
        return inside && index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /**
     * Draws only the background, the visible rows and the top and bottom bands; the real list also
     * draws its scrollbar and a selection outline.
     */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        setScroll(scroll);
        if (background) {
            graphics.method_25294(0, y0, field_22742, y1, 0xC0101010);
        }
        E hovered = entryAt(mouseX, mouseY);
        for (int i = 0, top = y0 + 4 - scroll; i < children.size(); i++, top += itemHeight) {
            E row = children.get(i);
            if (top + itemHeight > y0 && top < y1) {
                row.method_25343(graphics, i, top, method_25342(), method_25322(), itemHeight, mouseX, mouseY, row == hovered, partialTick);
            }
        }
        if (topAndBottom) {
            graphics.method_25294(0, 0, field_22742, y0, 0xFF303030);
            graphics.method_25294(0, y1, field_22742, height, 0xFF303030);
        }
    }

    // A row that takes the click becomes the selected and focused row.
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        E row = entryAt(mouseX, mouseY);
        if (row == null || !row.method_25402(mouseX, mouseY, button)) {
            return false;
        }
        method_25313(focusedEntry = row);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= 0 && mouseX <= field_22742;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        public abstract void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract class_2561 method_37006();
    }
}
