package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.torsatra.liveness.LivenessMainActivity;
import com.torsatra.liveness.uniapp.LivenessWXModule;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Plays the Weex host's part for LivenessWXModule.detect under Robolectric: the camera is fed
 * made-up NV21 frames of a face that blinks, then opens its mouth, and the activity's result is
 * handed back to the module, whose callback prints what it receives.
 */
public class ExampleLiveness {
    // FaceDetect reads the 640x480 frame as 480 columns by 640 rows
    private static final int W = 480;
    private static final int H = 640;

    public static void detect(Activity host) {
        // Robolectric's media player plays the prompts once it knows their length
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LivenessWXModule module = new LivenessWXModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        module.detect(JSONObject.parseObject("{actions:\"9,7\",actionsNum:\"2\",singleActionDectTime:\"10\"}"), data -> {
            JSONObject result = (JSONObject) data;
            String face = result.getString("passFace");
            if (face != null) {
                result.put("passFace", face.substring(0, Math.min(40, face.length())) + "... (" + face.length() + " Base64 chars)");
            }
            System.out.println("detect callback: " + result);
        });

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity liveness = Robolectric.buildActivity(LivenessMainActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(liveness, "mCamera");
        // capture stage: 9 frames of a well-placed, sharp face
        for (int i = 0; i < 9; i++) {
            shadowOf(camera).invokePreviewCallback(face(8, 6));
        }
        pass(2000);
        // blink: the eyes grow taller
        for (int eyeH : new int[]{4, 8, 12}) {
            shadowOf(camera).invokePreviewCallback(face(eyeH, 6));
        }
        // NEXTONE ends and the mouth action starts, then its prompt ends
        pass(3000);
        pass(2000);
        for (int mouthH : new int[]{6, 15, 24}) {
            shadowOf(camera).invokePreviewCallback(face(8, mouthH));
        }

        module.onActivityResult(started.requestCode, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
    }

    // a bright face at (150, 220), 180x200, on black: two eyes eyeH tall and a mouth mouthH tall
    private static byte[] face(int eyeH, int mouthH) {
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        rect(frame, 150, 220, 180, 200, 200);
        rect(frame, 180, 270, 30, eyeH, 0);
        rect(frame, 270, 270, 30, eyeH, 0);
        rect(frame, 210, 370, 60, mouthH, 0);
        return frame;
    }

    private static void rect(byte[] frame, int x, int y, int w, int h, int lum) {
        for (int row = y; row < y + h; row++) {
            Arrays.fill(frame, row * W + x, row * W + x + w, (byte) lum);
        }
    }

    // advances the clock, then runs what is due on every looper: a prompt's end runs on the
    // player's own thread
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
