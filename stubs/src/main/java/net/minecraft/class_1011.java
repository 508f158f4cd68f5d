// Stand-in for Minecraft's NativeImage: a decoded PNG image.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private BufferedImage image;
    private final int width;
    private final int height;

    private class_1011(BufferedImage image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length < 8 || !Arrays.equals(bytes, 0, 8, PNG, 0, 8)) {
            throw new IOException("Bad PNG signature");
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (RuntimeException e) {
            throw new IOException("Could not decode PNG", e);
        }
        if (image == null) {
            throw new IOException("Could not decode PNG");
        }
        return new class_1011(image);
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /**
     * Only drops the decoded image, and width and height still answer afterwards; the game frees
     * the native pixel memory here.
     */
    @Override
    public void close() {
        image = null;
    }
}
