// Stand-in for Minecraft's PoseStack: a stack of 2D translate+scale transforms.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    // Each pose is {translateX, translateY, scaleX, scaleY}; z is not tracked.
    private final Deque<float[]> poses = new ArrayDeque<>();

    public class_4587() {
        poses.push(new float[] {0, 0, 1, 1});
    }

    public void method_22903() {
        poses.push(poses.peek().clone());
    }

    public void method_22909() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public void method_46416(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] += p[2] * x;
        p[1] += p[3] * y;
    }

    public void method_22905(float x, float y, float z) {
        poses.peek()[2] *= x;
        poses.peek()[3] *= y;
    }

    public float mapX(float x) {
        return poses.peek()[0] + mapWidth(x);
    }

    public float mapY(float y) {
        return poses.peek()[1] + mapHeight(y);
    }

    public float mapWidth(float width) {
        return poses.peek()[2] * width;
    }

    public float mapHeight(float height) {
        return poses.peek()[3] * height;
    }
}
