/*
 * Plays sounds through AudioPlayer while Frames.pass moves time on, and counts the callbacks that
 * fire when playback ends. NEXTONE's end calls its callback once, after 2.4 s but by 2.5 s. An end
 * runs the callback of the sound that ended even when a waiting play has already replaced
 * currentSound. After PASS, a later NEXTONE calls no callback within 3 s.
 */
package com.torsatra.liveness.view;

import static org.junit.Assert.assertEquals;

import com.torsatra.liveness.Frames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
    private int nextOnes;

    @Before
    public void setUp() {
        player.setNextOneCallback(() -> nextOnes++);
    }

    @Test
    public void nextOneEndCallsItsCallbackOnce() {
        player.play(AudioPlayer.NEXTONE);
        Frames.pass(Duration.ofMillis(2400));
        assertEquals(0, nextOnes);
        Frames.pass(Duration.ofMillis(100));
        assertEquals(1, nextOnes);
        // the same end handled again
        AudioPlayer.onPlaybackEnd(player);
        assertEquals(1, nextOnes);
    }

    @Test
    public void anEndHandlesItsOwnSoundWhenAWaitingPlayGoesOn() throws Exception {
        int[] actions = new int[1];
        player.setActionCallback(() -> actions[0]++);
        player.semaphore = new Semaphore(1) {
            // lets the play that waits on the permit replace currentSound before the end goes on
            @Override
            public void release() {
                super.release();
                // The wait is bounded at 5 s so the test cannot hang if the waiting play never
                // sets currentSound. The asserts of 1 and 0 then show that the end used the sound
                // it belonged to rather than currentSound.
                long end = System.currentTimeMillis() + 5000;
                while (player.currentSound != AudioPlayer.SHAKE_HEAD && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
            }
        };
        player.play(AudioPlayer.NEXTONE);
        Thread waiting = new Thread(() -> player.play(AudioPlayer.SHAKE_HEAD));
        waiting.start();
        // 2.5 s is when the first test sees NEXTONE's end. join then waits for the blocked play to
        // return before the counts are read.
        Frames.pass(Duration.ofMillis(2500));
        waiting.join();
        assertEquals(1, nextOnes);
        assertEquals(0, actions[0]);
    }

    @Test
    public void passEndsFurtherPlay() {
        player.play(AudioPlayer.PASS);
        player.play(AudioPlayer.NEXTONE);
        Frames.pass(Duration.ofSeconds(3));
        assertEquals(0, nextOnes);
    }
}
