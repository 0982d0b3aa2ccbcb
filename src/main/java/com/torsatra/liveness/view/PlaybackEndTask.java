package com.torsatra.liveness.view;

// Posted by AudioPlayer.play: runs the end handling of the sound on the player thread
final class PlaybackEndTask implements Runnable {
    private final AudioPlayer player;

    PlaybackEndTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        AudioPlayer.onPlaybackEnd(player);
    }
}
