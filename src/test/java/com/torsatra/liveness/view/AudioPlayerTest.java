package com.torsatra.liveness.view;

import static org.junit.Assert.assertEquals;

import com.torsatra.liveness.Frames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
    public void passEndsFurtherPlay() {
        player.play(AudioPlayer.PASS);
        player.play(AudioPlayer.NEXTONE);
        Frames.pass(Duration.ofSeconds(3));
        assertEquals(0, nextOnes);
    }
}
