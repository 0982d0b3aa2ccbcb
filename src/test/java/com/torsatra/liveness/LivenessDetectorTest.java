/*
 * Drives the shared LivenessDetector directly with synthetic preview frames and counts its
 * complete and action-pass callbacks. The tests show three things: nine good frames in a row
 * complete a capture, and any of four bad frames starts the count over; init keeps failing on a
 * missing folder until it is given one that exists; and mouth frames pass action 7 once they open.
 */
package com.torsatra.liveness;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.SurfaceView;

import com.torsatra.liveness.detect.LivenessDetector;
import com.torsatra.liveness.util.CameraUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SurfaceView view = new SurfaceView(context);
    /**
     * getInstance gives every test the same detector, so setUp resets it and sets both listeners
     * again. JUnit makes a new test object per test, so old listeners would count into an earlier
     * object's fields.
     */
    private final LivenessDetector detector = LivenessDetector.getInstance();
    private int completes;
    private int passes;

    @Before
    public void setUp() {
        CameraUtil.previewWidth = 640;
        CameraUtil.previewHeight = 480;
        CameraUtil.cropWidth = 480;
        CameraUtil.cropHeight = 480;
        detector.init(context.getFilesDir().getPath(), null);
        detector.reset();
        detector.setCompleteListener(() -> completes++);
        detector.setActionPassListener(() -> passes++);
    }

    private void feed(byte[] frame, int times) {
        for (int i = 0; i < times; i++) {
            detector.processFrame(frame, view, context);
        }
    }

    @Test
    public void badFrameResetsCountAndNinthGoodFrameCompletes() {
        byte[] blurry = Frames.blank(60);
        Frames.rect(blurry, 150, 220, 180, 200, 180);
        byte[][] bad = {
                Frames.face(40, 400, 8, 6),   // too near
                Frames.face(190, 100, 8, 6),  // too far
                Frames.face(20, 180, 8, 6),   // off-centre
                blurry,
        };
        // Each bad frame comes after eight good ones. Had it only been skipped, the first good
        // frame after it would complete, so 0 and then 1 show the count began again.
        for (byte[] frame : bad) {
            detector.reset();
            completes = 0;
            feed(Frames.good(), 8);
            feed(frame, 1);
            feed(Frames.good(), 8);
            assertEquals(0, completes);
            feed(Frames.good(), 1);
            assertEquals(1, completes);
        }
    }

    @Test
    public void aFailedInitFailsAgainUntilTheDetectorSetsUp() {
        LivenessDetector fresh = new LivenessDetector();
        String missing = new File(context.getFilesDir(), "missing").getPath();
        assertEquals(1, fresh.init(missing, null));
        assertEquals(1, fresh.init(missing, null));
        assertEquals(0, fresh.init(context.getFilesDir().getPath(), null));
    }

    @Test
    public void shutMouthNeverPassesOpeningMouthPassesOnce() {
        detector.resetForAction(7);
        feed(Frames.face(150, 180, 8, 6), 5);
        assertEquals(0, passes);
        for (int mouthH : new int[]{15, 24, 33, 42}) {
            feed(Frames.face(150, 180, 8, mouthH), 1);
        }
        assertEquals(1, passes);
    }
}
