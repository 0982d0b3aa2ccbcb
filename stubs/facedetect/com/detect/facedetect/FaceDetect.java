// Stand-in for the native face detection SDK (com.detect.facedetect.FaceDetect, not served
// anywhere reachable). It computes every answer from the frame it is given: the NV21 luminance
// plane read as w columns by h rows; bright (Y >= 128) connected regions are faces, the largest
// answered; dark (Y < 64) pixels inside the face box are the eyes (upper half) and the mouth
// (lower half).
package com.detect.facedetect;

import java.io.File;

public class FaceDetect {
    private static final int BRIGHT = 128;
    private static final int DARK = 64;

    // 0 when the folder exists, else -1
    public int init(String path) {
        return new File(path).isDirectory() ? 0 : -1;
    }

    // nothing to clear
    public void initial_Global() {
    }

    // {count, x, y, w, h}: the number of bright regions and the box of the largest
    public int[] detector_GetFaceRect(byte[] data, int w, int h) {
        int[] rect = new int[5];
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int count = 0;
        int largest = 0;
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || lum(data, start) < BRIGHT) {
                continue;
            }
            count++;
            int size = 0;
            int minX = w, minY = h, maxX = 0, maxY = 0;
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int x = p % w;
                int y = p / w;
                size++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && lum(data, q) >= BRIGHT) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            if (size > largest) {
                largest = size;
                rect[1] = minX;
                rect[2] = minY;
                rect[3] = maxX - minX + 1;
                rect[4] = maxY - minY + 1;
            }
        }
        rect[0] = count;
        return rect;
    }

    // the largest luminance step between neighbours in a row, / 100
    public float detector_GetClarity(byte[] data, int w, int h) {
        int step = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 1; x < w; x++) {
                step = Math.max(step, Math.abs(lum(data, y * w + x) - lum(data, y * w + x - 1)));
            }
        }
        return step / 100f;
    }

    // {0, pitch, yaw, roll}
    public float[] detector_GetHeadPos(byte[] data, int w, int h, int[] faceInfo) {
        float[] pose = headPose(data, w, faceInfo);
        return new float[]{0, pose[0], pose[1], pose[2]};
    }

    // mode 0: {4, mouth's left, right, top, bottom points, pitch, yaw, roll};
    // mode 1: {8, left eye's 4 points, right eye's 4 points, pitch, yaw, roll}
    public float[] detector_GetLandmarks(byte[] data, int w, int h, int[] faceInfo, int mode) {
        int fx = faceInfo[1], fy = faceInfo[2], fw = faceInfo[3], fh = faceInfo[4];
        float[] pose = headPose(data, w, faceInfo);
        float[] result;
        if (mode == 0) {
            result = new float[12];
            result[0] = 4;
            System.arraycopy(region(data, w, fx, fy + fh / 2, fx + fw, fy + fh), 0, result, 1, 8);
        } else {
            result = new float[20];
            result[0] = 8;
            System.arraycopy(region(data, w, fx, fy, fx + fw / 2, fy + fh / 2), 0, result, 1, 8);
            System.arraycopy(region(data, w, fx + fw / 2, fy, fx + fw, fy + fh / 2), 0, result, 9, 8);
        }
        System.arraycopy(pose, 0, result, result.length - 3, 3);
        return result;
    }

    // {pitch, yaw, roll}: the centroid of the dark pixels in the box, offset from the box centre
    // as a share of half the box, times 45
    private static float[] headPose(byte[] data, int w, int[] faceInfo) {
        int fx = faceInfo[1], fy = faceInfo[2], fw = faceInfo[3], fh = faceInfo[4];
        long sumX = 0, sumY = 0, n = 0;
        for (int y = fy; y < fy + fh; y++) {
            for (int x = fx; x < fx + fw; x++) {
                if (lum(data, y * w + x) < DARK) {
                    sumX += x;
                    sumY += y;
                    n++;
                }
            }
        }
        if (n == 0) {
            return new float[3];
        }
        float yaw = ((float) sumX / n - (fx + fw / 2f)) / (fw / 2f) * 45;
        float pitch = ((float) sumY / n - (fy + fh / 2f)) / (fh / 2f) * 45;
        return new float[]{pitch, yaw, 0};
    }

    // left, right, top, bottom edge middles (x, y) of the dark pixels in [x0, x1) x [y0, y1);
    // zeros when there are none
    private static float[] region(byte[] data, int w, int x0, int y0, int x1, int y1) {
        int minX = x1, minY = y1, maxX = -1, maxY = -1;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (lum(data, y * w + x) < DARK) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return new float[8];
        }
        float left = minX, right = maxX + 1, top = minY, bottom = maxY + 1;
        float midX = (left + right) / 2, midY = (top + bottom) / 2;
        return new float[]{left, midY, right, midY, midX, top, midX, bottom};
    }

    private static int lum(byte[] data, int i) {
        return data[i] & 0xff;
    }
}
