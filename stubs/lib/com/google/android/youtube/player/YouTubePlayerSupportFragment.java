// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served): an empty view; initialize succeeds at once.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Unlike the real fragment, initialize needs no YouTube service and calls onInitializationSuccess
 * before returning; the view is an empty frame.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public final YouTubePlayer player = new YouTubePlayer();
    public String developerKey;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
