/*
 * Plays the voice prompts of the liveness check on a dedicated HandlerThread and turns the end of
 * each prompt into a callback. play takes the single semaphore permit and posts a start command to
 * PlayerHandler, which replaces the MediaPlayer with one built for the sound's raw resource. play
 * also posts a delayed PlaybackEndTask whose delay depends on the sound. The permit is returned in
 * onPlaybackEnd, which tears the player down through stopInternal and calls the callback matching
 * the finished sound. currentSound, state and mediaPlayer are shared between the caller's thread,
 * the handler thread and the MediaPlayer listener methods.
 */
package com.torsatra.liveness.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.torsatra.liveness.R;
import com.torsatra.liveness.util.ArrayUtils;
import com.torsatra.liveness.util.FeatureFlags;
import com.torsatra.liveness.util.LogUtil;
import com.torsatra.liveness.util.SafeHandler;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Background thread whose Looper runs PlayerHandler and the delayed end tasks, keeping
     * MediaPlayer setup and teardown off the caller's thread.
     */
    private HandlerThread thread;
    private MediaPlayer mediaPlayer = null;
    private Context context = null;
    /**
     * Message what-codes understood by PlayerHandler: the start command carries the sound id as an
     * Integer in msg.obj, and the stop command carries nothing.
     */
    private static final int PLAY_START_CMD = 0x64;
    private static final int PLAY_STOP_CMD = 0x65;
    /**
     * Sound id of the latest play call; PASS or FAIL here makes later play calls return at once,
     * and onPlaybackEnd resets it to -1 only after a NEXTONE prompt.
     */
    int currentSound;
    int pendingState = 0;
    /**
     * Playback states held in state: onPrepared moves it to PREPARED and then PLAY, onError to
     * ERROR, stopInternal to STOP and onPlaybackEnd to COMPLETE.
     */
    static final int STATE_UNINIT = -1;
    static final int STATE_PREPARED = 0;
    static final int STATE_PLAY = 1;
    static final int STATE_ERROR = 4;
    static final int STATE_STOP = 5;
    static final int STATE_COMPLETE = 6;
    /**
     * Set once a PASS or FAIL prompt has ended; after that, the end of a NEXTONE prompt no longer
     * fires its callback.
     */
    boolean finished;
    int state;
    /**
     * States in which onPrepared starts playback.
     */
    private int[] stateOrder = new int[]{STATE_PREPARED, 2, 3, STATE_PLAY};
    /**
     * States in which stopInternal stops and releases the MediaPlayer. ERROR and STOP are absent,
     * so in those states the player object is kept until the next start command resets it.
     */
    private int[] stopStates = new int[]{STATE_UNINIT, STATE_PREPARED, STATE_PLAY, 3, 2, STATE_COMPLETE};
    private PlayerHandler handler;
    boolean stopped;
    /**
     * Sound ids 0 to 12, passed to play and used as keys of soundResIds.
     */
    public static final int SHAKE_HEAD = 0;
    public static final int NOD = 1;
    static final int EYE_BALL = 2;
    public static final int PASS = 3;
    public static final int FAIL = 4;
    public static final int LIVENESS_TIMEOUT = 5;
    static final int TURN_LEFT = 6;
    public static final int OPEN_MOUTH = 7;
    static final int PREPARE = 8;
    public static final int BLINK_EYE = 9;
    static final int FACEIN = 10;
    public static final int NEXTONE = 11;
    static final int TURN_RIGHT = 12;
    /**
     * Sounds whose end fires actionCallback. TURN_RIGHT, PREPARE and LIVENESS_TIMEOUT are not
     * listed, so their end calls no callback.
     */
    int[] actionIds = new int[]{SHAKE_HEAD, NOD, EYE_BALL, PASS, FAIL, TURN_LEFT, OPEN_MOUTH, BLINK_EYE};
    /**
     * Maps a sound id to its raw audio resource; filled only when FeatureFlags is enabled and left
     * empty otherwise.
     */
    HashMap<Integer, Integer> soundResIds = new HashMap<Integer, Integer>();
    ActionCallback actionCallback = null;
    FaceInCallback faceInCallback = null;
    FailCallback failCallback = null;
    NextOneCallback nextOneCallback = null;
    PassCallback passCallback = null;
    AudioManager audioManager = null;
    int retryCount = 0;
    int errorCount = 0;
    /**
     * Holds one permit: play takes it before posting a start command and onPlaybackEnd gives it
     * back, so the play call for a second prompt blocks its caller until the first prompt's end
     * handling runs.
     */
    Semaphore semaphore;
    /**
     * False from a successful start in onPrepared until onPlaybackEnd.
     */
    boolean idle = true;

    public interface ActionCallback {
        void onComplete();
    }

    public interface FaceInCallback {
        void onComplete();
    }

    public interface FailCallback {
    }

    public interface NextOneCallback {
        void onComplete();
    }

    public interface PassCallback {
    }

    /**
     * Runs start and stop commands on the player thread, one message at a time, against the
     * AudioPlayer received as obj.
     */
    private final class PlayerHandler extends SafeHandler {
        public PlayerHandler(Looper looper, AudioPlayer player) {
            super(looper, player);
        }

        @Override
        protected final void dispatchMessage(Object obj, Message msg) {
            AudioPlayer player = (AudioPlayer) obj;
            synchronized (this) {
                switch (msg.what) {
                    case AudioPlayer.PLAY_START_CMD:
                        LogUtil.log("接收播放开始事件");
                        int soundIdx = (Integer) msg.obj;
                        player.currentSound = soundIdx;
                        // Any earlier player is reset and released first, so only one MediaPlayer
                        // is held at a time; a failure here is logged and the new player is still
                        // created.
                        if (player.mediaPlayer != null) {
                            try {
                                player.mediaPlayer.reset();
                                player.mediaPlayer.release();
                                player.mediaPlayer = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogUtil.log("重置MediaPlayer异常:" + ex.getMessage());
                            }
                        }
                        try {
                            // A sound id with no entry in soundResIds yields null, and unboxing it
                            // throws; the catch logs this and no new player is set up for that
                            // sound.
                            player.mediaPlayer = MediaPlayer.create(player.context, player.soundResIds.get(soundIdx));
                            player.mediaPlayer.setOnPreparedListener(player);
                            player.mediaPlayer.setOnErrorListener(player);
                            player.mediaPlayer.setOnCompletionListener(player);
                            // Listeners are attached before state is reset; onPrepared is the only
                            // place that starts playback.
                            player.state = AudioPlayer.STATE_UNINIT;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.log("设置MediaPlayer异常:" + ex.getMessage());
                        }
                        break;
                    case AudioPlayer.PLAY_STOP_CMD:
                        LogUtil.log("接收播放停止事件");
                        player.stopInternal();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the sound table, starts the player thread and creates its handler. The semaphore
     * starts with one permit, so the first play call proceeds without waiting.
     */
    public AudioPlayer(Context context) {
        this.context = context;
        if (FeatureFlags.isEnabled()) {
            soundResIds.put(SHAKE_HEAD, R.raw.htjc_shake);
            soundResIds.put(NOD, R.raw.htjc_nod);
            soundResIds.put(EYE_BALL, R.raw.htjc_gaze);
            soundResIds.put(PASS, R.raw.htjc_pass);
            soundResIds.put(FAIL, R.raw.htjc_fail);
            soundResIds.put(LIVENESS_TIMEOUT, R.raw.htjc_timeout);
            soundResIds.put(TURN_LEFT, R.raw.htjc_left);
            soundResIds.put(OPEN_MOUTH, R.raw.htjc_openmouth);
            soundResIds.put(PREPARE, R.raw.htjc_ready);
            soundResIds.put(BLINK_EYE, R.raw.htjc_blink);
            soundResIds.put(FACEIN, R.raw.htjc_facein);
            soundResIds.put(TURN_RIGHT, R.raw.htjc_right);
            soundResIds.put(NEXTONE, R.raw.htjc_nextone);
        }

        if (thread != null && thread.isAlive()) {
            try {
                thread.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            thread = null;
        }
        thread = new HandlerThread("liveymt-mediaplayer");
        thread.start();
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
            handler = null;
        }
        handler = new PlayerHandler(thread.getLooper(), this);
        semaphore = new Semaphore(1);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void setActionCallback(ActionCallback callback) {
        actionCallback = callback;
    }

    public final void setFaceInCallback(FaceInCallback callback) {
        faceInCallback = callback;
    }

    public final void setFailCallback(FailCallback callback) {
        failCallback = callback;
    }

    public final void setNextOneCallback(NextOneCallback callback) {
        nextOneCallback = callback;
    }

    public final void setPassCallback(PassCallback callback) {
        passCallback = callback;
    }

    // Queues the sound and schedules the end-of-playback handling after a per-sound delay
    public final void play(int sound) {
        LogUtil.log("播放音频:"+ sound);
        // Once a PASS or FAIL prompt is current, further prompts are dropped.
        if (currentSound == FAIL) return;
        if (currentSound == PASS) return;

        // PASS and FAIL take no permit and send no start command, so no MediaPlayer is created for
        // them. When FeatureFlags is off, no sound is started at all, yet the end task is still
        // posted.
        if (FeatureFlags.isEnabled() && sound != PASS && sound != FAIL) {
            try {
                semaphore.acquire();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            handler.obtainMessage(PLAY_START_CMD, Integer.valueOf(sound)).sendToTarget();
            LogUtil.log("获取锁");
        }
        currentSound = sound;
        long timeout = 0;
        // Delays in ms until end handling: for example, FACEIN waits 3500 ms, while PASS, FAIL and
        // any unlisted id keep 0, so their end handling is posted at once.
        if (FeatureFlags.isEnabled()) {
            switch (sound) {
                case SHAKE_HEAD:
                case NOD:
                case EYE_BALL:
                case TURN_LEFT:
                case OPEN_MOUTH:
                case PREPARE:
                case BLINK_EYE:
                case TURN_RIGHT:
                    timeout = 2000;
                    break;
                case LIVENESS_TIMEOUT:
                    timeout = 1500;
                    break;
                case FACEIN:
                    timeout = 3500;
                    break;
                case NEXTONE:
                    timeout = 2500;
                    break;
                default:
                    break;
            }
        } else {
            // With no audio playing, the delays are shorter: 1000 ms for action prompts, 2500 ms
            // for NEXTONE and 0 for the rest, PREPARE and FACEIN included.
            switch (sound) {
                case SHAKE_HEAD:
                case NOD:
                case EYE_BALL:
                case TURN_LEFT:
                case OPEN_MOUTH:
                case BLINK_EYE:
                case TURN_RIGHT:
                    timeout = 1000;
                    break;
                case NEXTONE:
                    timeout = 2500;
                    break;
                default:
                    break;
            }
        }
        LogUtil.log("设置播放结束处理函数");
        // The delay is a fixed time per sound, not the real length of the audio, and the task runs
        // on the player thread's looper.
        handler.postDelayed(new PlaybackEndTask(this), timeout);
    }

    /**
     * Asynchronous: the actual teardown runs later, in stopInternal on the player thread.
     */
    public final void stop() {
        handler.obtainMessage(PLAY_STOP_CMD).sendToTarget();
    }

    /**
     * Drops pending messages, quits the player thread's looper and frees the MediaPlayer. handler
     * is null afterwards, so play and stop must not be called after release.
     */
    public final void release() {
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(this);
                handler = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.log("释放音频异常3," + ex.getMessage());
            }
        }
        if (thread != null) {
            try {
                LogUtil.log("停止播放thread");
                thread.getLooper().quit();
                thread = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.log("释放音频异常3," + ex.getMessage());
            }
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.log("重置MediaPlayer异常:" + ex.getMessage());
            }
        }
    }

    /**
     * Returns state when it holds one of the known values, and 66 for anything else.
     */
    public final int getState() {
        if (state == STATE_UNINIT) return STATE_UNINIT;
        if (state == STATE_STOP) return STATE_STOP;
        if (state == STATE_PREPARED) return STATE_PREPARED;
        if (state == STATE_PLAY) return STATE_PLAY;
        if (state == 2) return 2;
        if (state == 3) return 3;
        if (state == STATE_COMPLETE) return STATE_COMPLETE;
        if (state == STATE_ERROR) return STATE_ERROR;
        return 66;
    }

    /**
     * Each teardown step has its own try, so a failing stop still lets reset and release run.
     * state becomes STOP even when there was no player.
     */
    final void stopInternal() {
        if (mediaPlayer != null) {
            if (ArrayUtils.contains(stopStates, state)) {
                try {
                    mediaPlayer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.log("停止音频异常," + ex.getMessage());
                }
                try {
                    mediaPlayer.reset();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.log("重置音频异常1," + ex.getMessage());
                }
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.log("释放音频异常2," + ex.getMessage());
                }
                mediaPlayer = null;
            }
        }
        state = STATE_STOP;
        LogUtil.log("设置播放状态为STATE_STOP");
    }

    // Releases the playback lock, stops the player and notifies the callback matching the finished sound
    static void onPlaybackEnd(AudioPlayer player) {
        // The finished sound is read before the permit is returned, since a play blocked on the
        // permit goes ahead at once and replaces currentSound.
        int sound = player.currentSound;
        player.semaphore.release();
        player.stopped = true;
        player.idle = true;
        player.stopInternal();
        // COMPLETE overwrites the STOP set by stopInternal, so getState reports a finished prompt
        // rather than a stopped one.
        player.state = STATE_COMPLETE;
        LogUtil.log("播放结束回调STATE_OVER");
        // A NEXTONE prompt that ends after PASS or FAIL skips this branch and reaches the
        // actionIds check, which does not list it, so nothing is called.
        if (NEXTONE == sound && !player.finished) {
            player.currentSound = -1;
            if (player.nextOneCallback != null) {
                player.nextOneCallback.onComplete();
                LogUtil.log("回到nextOneCompletionCallback");
                return;
            }
        } else if (PASS == sound) {
            player.finished = true;
            if (player.passCallback != null) {
                LogUtil.log("回到passCompletionCallback");
                return;
            }
        } else if (FAIL == sound) {
            player.finished = true;
            if (player.failCallback != null) {
                LogUtil.log("回到failCompletionCallback");
                return;
            }
        } else if (FACEIN == sound) {
            if (player.faceInCallback != null) {
                player.faceInCallback.onComplete();
                LogUtil.log("回到faceInCompletionCallback");
                return;
            }
        } else if (ArrayUtils.contains(player.actionIds, sound) && player.actionCallback != null) {
            player.actionCallback.onComplete();
            LogUtil.log("回到actionCompletionCallback");
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion; end handling still comes from the delayed task.
     */
    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        state = STATE_ERROR;
        LogUtil.log("设置播放状态,STATE_ERROR");
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        state = STATE_PREPARED;
        LogUtil.log("设置播放状态,STATE_PREPARED");
        // state was just set to PREPARED, which stateOrder contains, so start is attempted here;
        // state becomes PLAY even if start throws.
        if (ArrayUtils.contains(stateOrder, state)) {
            try {
                mediaPlayer.start();
                idle = false;
                LogUtil.log("正常播放");
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                LogUtil.log("播放音频失败," + ex.getMessage());
            }
            state = STATE_PLAY;
            LogUtil.log("设置播放状态,STATE_PLAY");
        }
        LogUtil.log("处理播放,handlePrepared");
    }

    /**
     * Left empty: the end of a prompt is driven by the delayed task posted in play, not by the
     * audio finishing.
     */
    @Override
    public final void onCompletion(MediaPlayer player) {
    }
}
