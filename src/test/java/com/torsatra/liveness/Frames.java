package com.torsatra.liveness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

/** Made-up NV21 640x480 frames, drawn as FaceDetect reads them: 480 columns by 640 rows. */
public final class Frames {
    static final int W = 480;
    static final int H = 640;

    public static byte[] blank(int lum) {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) lum);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    public static void rect(byte[] f, int x, int y, int w, int h, int lum) {
        for (int r = y; r < y + h; r++) {
            Arrays.fill(f, r * W + x, r * W + x + w, (byte) lum);
        }
    }

    /** A sharp face 200 tall at row 220: two eyes eyeH tall, a mouth mouthH tall. */
    public static byte[] face(int x, int w, int eyeH, int mouthH) {
        byte[] f = blank(0);
        rect(f, x, 220, w, 200, 200);
        rect(f, x + w / 4 - 15, 270, 30, eyeH, 0);
        rect(f, x + 3 * w / 4 - 15, 270, 30, eyeH, 0);
        rect(f, x + w / 2 - 30, 370, 60, mouthH, 0);
        return f;
    }

    public static byte[] good() {
        return face(150, 180, 8, 6);
    }

    /** Advances the clock, then runs what is due on every looper (prompt ends run on the player's). */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
