// Stand-in for Minecraft's DynamicTexture: a texture made from an image.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 pixels;

    public class_1043(class_1011 pixels) {
        this.pixels = pixels;
    }

    @Override
    public void close() {
        pixels.close();
        super.close();
    }
}
