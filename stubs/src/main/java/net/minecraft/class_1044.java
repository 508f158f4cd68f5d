// Stand-in for Minecraft's AbstractTexture: a texture with a GPU-style id.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1044 implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    volatile int id = -1;
    boolean blur;
    boolean mipmap;

    /**
     * Ids are counted up from 1 here, while the game asks OpenGL for them.
     */
    public synchronized int method_4624() {
        if (id == -1) {
            id = NEXT_ID.getAndIncrement();
        }
        return id;
    }

    public void method_4527(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
        id = -1;
    }
}
