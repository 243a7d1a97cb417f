package com.android.camera.util;

/**
 * Analyses a preview frame: the brightness histogram of its NV21 luma plane.
 */
public class FrameAnalyzer {
    /**
     * frames[0] receives 256 bins, each the share of the frame's pixels at that luma.
     */
    public static void analyze(float[][] frames, byte[] nv21, int width, int height) {
        float[] histogram = frames[0];
        java.util.Arrays.fill(histogram, 0f);
        int pixels = width * height;
        float share = 1f / pixels;
        for (int i = 0; i < pixels; i++) {
            histogram[nv21[i] & 0xFF] += share;
        }
    }
}
