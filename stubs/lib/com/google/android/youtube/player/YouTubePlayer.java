// Stand-in for the YouTube Android Player API's YouTubePlayer (not served): records the video it was given, plays nothing.
package com.google.android.youtube.player;

/**
 * Unlike the real player, this one plays nothing: loadVideo only records its arguments, isPlaying
 * is always false and getCurrentTimeMillis keeps the start time.
 */
public class YouTubePlayer {
    public String videoId;
    public int timeMillis;
    public OnFullscreenListener fullscreenListener;
    public PlaybackEventListener playbackEventListener;

    public void loadVideo(String videoId, int timeMillis) {
        this.videoId = videoId;
        this.timeMillis = timeMillis;
    }

    public int getCurrentTimeMillis() {
        return timeMillis;
    }

    public boolean isPlaying() {
        return false;
    }

    public void pause() {
    }

    public void release() {
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListener = listener;
    }

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
