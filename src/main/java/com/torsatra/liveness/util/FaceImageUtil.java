package com.torsatra.liveness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceImageUtil {

    // Writes the centred crop of the frame as a JPEG under the app's files and answers its path
    public static String saveImage(Context context, byte[] data, int width, int height, int cropWidth, int cropHeight, String name) {
        Bitmap crop = toBitmap(data, width, height, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        File file = new File(context.getFilesDir(), "liveness_" + name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.log("保存图片失败:" + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    // The face box's crop as a Base64 JPEG. The box is in the detector's reading of the frame,
    // height columns by width rows.
    public static String extractFeature(byte[] data, int width, int height, int cropWidth, int cropHeight, int[] faceInfo) {
        Bitmap face = toBitmap(data, height, width, faceInfo[1], faceInfo[2], faceInfo[3], faceInfo[4]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // NV21 to pixels by hand: YuvImage.compressToJpeg writes nothing under Robolectric
    private static Bitmap toBitmap(byte[] data, int width, int height, int left, int top, int w, int h) {
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int x = left + col;
                int y = top + row;
                int lum = data[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                pixels[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }
}
