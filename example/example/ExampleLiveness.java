package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.torsatra.liveness.Frames;
import com.torsatra.liveness.LivenessMainActivity;
import com.torsatra.liveness.uniapp.LivenessWXModule;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the Weex host's part for LivenessWXModule.detect under Robolectric: the camera is fed
 * made-up NV21 frames of a face that blinks, then opens its mouth, and the activity's result is
 * handed back to the module, whose callback prints what it receives.
 */
public class ExampleLiveness {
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
            shadowOf(camera).invokePreviewCallback(Frames.good());
        }
        Frames.pass(Duration.ofMillis(2000));
        // blink: the eyes grow taller
        for (int eyeH : new int[]{4, 8, 12}) {
            shadowOf(camera).invokePreviewCallback(Frames.face(150, 180, eyeH, 6));
        }
        // NEXTONE ends and the mouth action starts, then its prompt ends
        Frames.pass(Duration.ofMillis(3000));
        Frames.pass(Duration.ofMillis(2000));
        for (int mouthH : new int[]{6, 15, 24}) {
            shadowOf(camera).invokePreviewCallback(Frames.face(150, 180, 8, mouthH));
        }

        module.onActivityResult(started.requestCode, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
    }
}
