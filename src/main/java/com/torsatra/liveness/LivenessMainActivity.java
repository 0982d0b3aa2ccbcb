/*
 * Runs a camera-driven face liveness check. onCreate parses the requested action codes and the
 * per-action time, wires the detector listeners and opens the camera, and preview starts once the
 * surface exists. Frames go to the detector while mStopped is false. The detector's complete
 * listener starts action 0, and each pass either plays NEXTONE, whose end starts the next action,
 * or finishes. A main-thread timeout message, a lost face or an extra face calls fail, whose retry
 * button resets the detector, player and UI back to the capture stage.
 */
package com.torsatra.liveness;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.torsatra.liveness.animation.FlipAnimation;
import com.torsatra.liveness.detect.LivenessDetector;
import com.torsatra.liveness.util.CameraUtil;
import com.torsatra.liveness.util.LogUtil;
import com.torsatra.liveness.util.SafeHandler;
import com.torsatra.liveness.view.AudioPlayer;
import com.torsatra.liveness.view.ConfirmDialog;
import com.torsatra.liveness.view.RoundProgressBar;

import java.io.IOException;

/**
 * Started by LivenessWXModule.detect with the "liveness" bundle. Feeds every preview frame to
 * LivenessDetector: the capture stage, then the asked actions one at a time. Finishes RESULT_OK
 * with the "result" bundle after the last action, RESULT_CANCELED otherwise.
 */
public class LivenessMainActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * The one delayed message per action; it is removed on pass, on fail and in onDestroy.
     */
    private static final int MSG_ACTION_TIMEOUT = 1;
    // seconds per action when singleActionDectTime is absent
    private static final int DEFAULT_ACTION_TIME = 10;

    private SurfaceView mSurfaceView;
    private RoundProgressBar mProgressBar;
    private TextView mTipView;
    private TextView mHintView;
    private TextView mActionView;
    private Camera mCamera;
    private AudioPlayer mAudioPlayer;
    private MainHandler mHandler;
    private LivenessDetector mDetector;
    private int[] mActions;
    /**
     * -1 marks the capture stage; the complete listener only starts action 0 while the index is
     * -1.
     */
    private int mActionIndex = -1;
    private int mActionTime;
    /**
     * Set on pass or fail so onPreviewFrame stops feeding the detector; startOver clears it.
     */
    private boolean mStopped;

    /**
     * Holds the activity weakly through SafeHandler, so a timeout arriving after the activity is
     * collected does nothing.
     */
    private static final class MainHandler extends SafeHandler {
        MainHandler(LivenessMainActivity activity) {
            super(Looper.getMainLooper(), activity);
        }

        @Override
        protected void dispatchMessage(Object owner, Message msg) {
            if (msg.what == MSG_ACTION_TIMEOUT) {
                ((LivenessMainActivity) owner).fail(AudioPlayer.LIVENESS_TIMEOUT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        mSurfaceView = findViewById(R.id.htjc_surface);
        mProgressBar = findViewById(R.id.htjc_progress);
        mTipView = findViewById(R.id.htjc_tip);
        mHintView = findViewById(R.id.htjc_hint);
        mActionView = findViewById(R.id.htjc_action);

        Bundle bundle = getIntent().getBundleExtra("liveness");
        // A missing "actions" or "actionsNum" key, or a non-numeric code, throws here.
        String[] codes = bundle.getString("actions").split(",");
        // Only the first actionsNum codes are kept, capped by how many are listed: "1,2,7" with
        // actionsNum "2" gives [1, 2], while "5" gives all three.
        mActions = new int[Math.min(Integer.parseInt(bundle.getString("actionsNum")), codes.length)];
        for (int i = 0; i < mActions.length; i++) {
            mActions[i] = Integer.parseInt(codes[i].trim());
        }
        // The default applies only when the key is absent; the value is in seconds and is
        // converted to milliseconds in startAction.
        mActionTime = Integer.parseInt(bundle.getString("singleActionDectTime", String.valueOf(DEFAULT_ACTION_TIME)));

        mHandler = new MainHandler(this);
        mDetector = LivenessDetector.getInstance();
        // A return of 1 means failure: the screen closes cancelled before the camera or player
        // exist, which is why onDestroy null-checks both.
        if (mDetector.init(getDir("facedetect", MODE_PRIVATE).getAbsolutePath(), mHandler) == 1) {
            LogUtil.log("人脸检测初始化失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mDetector.reset();
        mDetector.setTipListener(msg -> mTipView.setText(msg));
        // Each frame event adds a ninth of the bar's maximum using integer division, so with a
        // maximum of 100 each event adds 11.
        mDetector.setFrameListener(() -> mProgressBar.setProgress(mProgressBar.getProgress() + mProgressBar.getMax() / 9));
        mDetector.setCompleteListener(() -> {
            // This guard stops a repeated complete event, after the actions have begun, from
            // restarting at action 0.
            if (mActionIndex < 0) {
                startAction(0);
            }
        });
        mDetector.setActionPassListener(this::onActionPass);
        mDetector.setShakeListener(() -> mTipView.setText(R.string.htjc_tip_shake));
        // Losing the face or seeing more than one ends the attempt through the same failure
        // dialog.
        mDetector.setNoFaceListener(() -> fail(AudioPlayer.FAIL));
        mDetector.setMultiFaceListener(() -> fail(AudioPlayer.FAIL));
        mAudioPlayer = newAudioPlayer();

        mCamera = CameraUtil.openCamera();
        mCamera.setPreviewCallback(this);
        mSurfaceView.getHolder().addCallback(this);
    }

    private AudioPlayer newAudioPlayer() {
        AudioPlayer player = new AudioPlayer(this);
        // NEXTONE ends on the player thread
        player.setNextOneCallback(() -> runOnUiThread(() -> startAction(mActionIndex + 1)));
        return player;
    }

    private void startAction(int index) {
        // Set first so onActionPass can tell whether this was the last action.
        mActionIndex = index;
        int code = mActions[index];
        mDetector.resetForAction(code);
        int sound;
        int word;
        // Codes 1, 2 and 7 select shake, nod and open-mouth; every other code, including unknown
        // ones, falls to blink.
        switch (code) {
            case 1:
                sound = AudioPlayer.SHAKE_HEAD;
                word = R.string.htjc_action_shake;
                break;
            case 2:
                sound = AudioPlayer.NOD;
                word = R.string.htjc_action_nod;
                break;
            case 7:
                sound = AudioPlayer.OPEN_MOUTH;
                word = R.string.htjc_action_openmouth;
                break;
            default:
                sound = AudioPlayer.BLINK_EYE;
                word = R.string.htjc_action_blink;
                break;
        }
        mAudioPlayer.play(sound);
        mHintView.setText(R.string.htjc_hint);
        mActionView.setText(word);
        FlipAnimation flip = new FlipAnimation(mActionView.getWidth() / 2f, mActionView.getHeight() / 2f);
        flip.setDuration(500);
        mActionView.startAnimation(flip);
        // The timeout is armed after the prompt starts; for example, 10 seconds becomes 10000 ms,
        // and the long literal keeps the product out of int range.
        mHandler.sendEmptyMessageDelayed(MSG_ACTION_TIMEOUT, mActionTime * 1000L);
    }

    private void onActionPass() {
        // The timer is cancelled first so that a pass can never be followed by a timeout failure.
        mHandler.removeMessages(MSG_ACTION_TIMEOUT);
        // With two actions, passing index 0 plays NEXTONE, whose end starts index 1; passing index
        // 1 stops frames and returns the result.
        if (mActionIndex < mActions.length - 1) {
            mAudioPlayer.play(AudioPlayer.NEXTONE);
            return;
        }
        mStopped = true;
        mAudioPlayer.play(AudioPlayer.PASS);
        Bundle result = new Bundle();
        result.putString("code", "0");
        result.putString("msg", "成功");
        result.putString("passImgPath", mDetector.getCapturedImage());
        result.putString("passFace", mDetector.getCapturedFeature());
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    private void fail(int sound) {
        // Stopping frames and cancelling the timer keeps a late timeout or detector event from
        // starting a second dialog.
        mStopped = true;
        mHandler.removeMessages(MSG_ACTION_TIMEOUT);
        mAudioPlayer.play(sound);
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.htjc_dialog);
        dialog.setTitle(getString(R.string.htjc_dialog_title));
        dialog.setMessage(getString(R.string.htjc_dialog_message));
        // Retry goes to startOver, while cancel finishes with RESULT_CANCELED.
        dialog.setPositiveButton(getString(R.string.htjc_retry), this::startOver);
        dialog.setNegativeButton(getString(R.string.htjc_cancel), () -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        dialog.show();
    }

    // Back to the capture stage; after FAIL the old player ignores every play
    private void startOver() {
        // A new player replaces the old one; mActionIndex returns to -1 so the complete listener
        // starts action 0 again, and mStopped is cleared last, after the UI reset, so frames
        // resume only then.
        mDetector.reset();
        mAudioPlayer.release();
        mAudioPlayer = newAudioPlayer();
        mActionIndex = -1;
        mProgressBar.setProgress(0);
        mTipView.setText(R.string.htjc_tip_facein);
        mHintView.setText("");
        mActionView.setText("");
        mStopped = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while a result or dialog is pending are dropped.
        if (!mStopped) {
            mDetector.processFrame(data, mSurfaceView, this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Preview can only start on an existing surface; a failure is only logged, and the
            // screen stays without preview.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.log("预览失败:" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeouts are dropped so fail cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            // The frame callback is cleared before stopping so that no frame reaches the detector
            // after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }
}
