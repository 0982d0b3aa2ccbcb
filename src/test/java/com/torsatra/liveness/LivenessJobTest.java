/*
 * Runs a whole liveness job as a Weex host would. The module's detect starts LivenessMainActivity
 * for a result, and the test builds that activity from the started intent. It then feeds frames
 * through the camera's preview callback, moves time with Frames.pass and clicks dialog buttons.
 * Last, it hands the activity's result to the module, whose callback fills answer. In actions
 * "9,7" the blink comes first and the opening mouth second.
 */
package com.torsatra.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.torsatra.liveness.uniapp.LivenessWXModule;
import com.torsatra.liveness.view.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LivenessJobTest {
    private Activity host;
    private LivenessWXModule module;
    private JSONObject answer;
    private ShadowActivity.IntentForResult started;
    private Activity liveness;
    private Camera camera;

    @Before
    public void detect() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new LivenessWXModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        // Every option is a string. With singleActionDectTime 10, timeoutThenCancelAnswersFailure
        // expects the timeout dialog once ten seconds of the action have gone.
        module.detect(JSONObject.parseObject("{actions:\"9,7\",actionsNum:\"2\",singleActionDectTime:\"10\"}"),
                data -> answer = (JSONObject) data);
        started = shadowOf(host).getNextStartedActivityForResult();
        liveness = Robolectric.buildActivity(LivenessMainActivity.class, started.intent).setup().get();
        camera = ReflectionHelpers.getField(liveness, "mCamera");
    }

    private void feed(byte[]... frames) {
        for (byte[] frame : frames) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    private void capture() {
        for (int i = 0; i < 9; i++) {
            feed(Frames.good());
        }
        // the first action's prompt ends
        Frames.pass(Duration.ofSeconds(2));
    }

    private void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    private void answer() {
        // Passes on the result the activity set, with the request code the module started it
        // under, as the host does; the module's callback then sets answer.
        module.onActivityResult(started.requestCode, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
    }

    @Test
    public void faceLeavesThenStartOverAndPass() {
        capture();
        // Ten empty frames lose the face and open the dialog whose yes button starts over without
        // finishing the activity.
        for (int i = 0; i < 10; i++) {
            feed(Frames.blank(0));
        }
        click(R.id.yes);
        assertFalse(liveness.isFinishing());
        capture();
        // blink, then the next action after NEXTONE, then open the mouth
        feed(Frames.face(150, 180, 4, 6), Frames.face(150, 180, 8, 6), Frames.face(150, 180, 12, 6));
        // The 3 s outlast the 2.5 s at which AudioPlayerTest shows NEXTONE's end arriving; the
        // next 2 s end the next prompt, as in capture.
        Frames.pass(Duration.ofSeconds(3));
        Frames.pass(Duration.ofSeconds(2));
        assertFalse(liveness.isFinishing());
        feed(Frames.face(150, 180, 8, 6), Frames.face(150, 180, 8, 15), Frames.face(150, 180, 8, 24));
        // Mouth heights 6, 15 and 24 pass the second and last action, so the activity finishes.
        assertTrue(liveness.isFinishing());
        answer();
        assertEquals("0", answer.getString("code"));
        assertTrue(new File(answer.getString("passImgPath")).length() > 0);
        assertFalse(answer.getString("passFace").isEmpty());
    }

    @Test
    public void timeoutThenCancelAnswersFailure() {
        capture();
        // 10 s after the action started
        Frames.pass(Duration.ofSeconds(7));
        assertNull(ShadowDialog.getLatestDialog());
        Frames.pass(Duration.ofSeconds(1));
        click(R.id.no);
        assertTrue(liveness.isFinishing());
        answer();
        assertEquals("-1", answer.getString("code"));
        assertEquals("失败", answer.getString("msg"));
    }

    @Test
    public void progressRingStopsDrawingWhenItsSurfaceGoes() throws Exception {
        RoundProgressBar ring = liveness.findViewById(R.id.htjc_progress);
        ring.surfaceCreated(ring.getHolder());
        assertTrue(drawingBecomes(true));
        ring.surfaceDestroyed(ring.getHolder());
        assertTrue(drawingBecomes(false));
    }

    private static boolean drawingBecomes(boolean expected) throws InterruptedException {
        // The ring draws on its own thread, so the state is polled every 10 ms for up to 5 s. The
        // last check is returned, so reaching the deadline gives false.
        long end = System.currentTimeMillis() + 5000;
        while (drawing() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return drawing() == expected;
    }

    private static boolean drawing() {
        // True while any live thread's stack holds a frame of the ring's ProgressRunnable, that is
        // while it runs.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().endsWith("RoundProgressBar$ProgressRunnable"));
    }

    @Test
    public void detectWithoutActivityDoesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Uses an application Context in place of an Activity. Clearing the queue first means any
        // start found afterwards came from this detect.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.detect(new JSONObject(), data -> answer = (JSONObject) data);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
