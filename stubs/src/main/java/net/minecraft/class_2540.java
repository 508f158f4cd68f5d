// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[16];
    private int writerIndex;
    private int readerIndex;

    public class_2540 writeBoolean(boolean value) {
        return write(value ? 1 : 0, 1);
    }

    public class_2540 writeInt(int value) {
        return write(value, 4);
    }

    public class_2540 writeFloat(float value) {
        return write(Float.floatToRawIntBits(value), 4);
    }

    private class_2540 write(int value, int bytes) {
        if (writerIndex + bytes > data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        for (int i = bytes - 1; i >= 0; i--) {
            data[writerIndex++] = (byte) (value >>> i * 8);
        }
        return this;
    }

    public boolean readBoolean() {
        return read(1) != 0;
    }

    public int readInt() {
        return read(4);
    }

    public float readFloat() {
        return Float.intBitsToFloat(read(4));
    }

    private int read(int bytes) {
        if (writerIndex - readerIndex < bytes) {
            throw new IndexOutOfBoundsException("Only " + (writerIndex - readerIndex) + " bytes left");
        }
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value = value << 8 | data[readerIndex++] & 0xFF;
        }
        return value;
    }
}
