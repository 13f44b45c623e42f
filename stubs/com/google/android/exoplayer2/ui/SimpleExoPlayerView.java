// Stand-in for ExoPlayer's SimpleExoPlayerView, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video on a surface, with a play/pause control over it. A tap on the view shows
 * or hides the control; the visibility listener hears each change (View.VISIBLE or View.GONE).
 */
public class SimpleExoPlayerView extends FrameLayout {

    /** Told when the playback control shows or hides. */
    public interface ControllerVisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final SurfaceView surfaceView;
    private final ImageButton playPauseButton;
    private SimpleExoPlayer player;
    private SurfaceHolder readyHolder;
    private ControllerVisibilityListener controllerVisibilityListener;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                readyHolder = holder;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                readyHolder = null;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        // The control is a single play/pause button that stays until the next tap on the view;
        // ExoPlayer's view shows a bar with a seek bar and times and hides it after a timeout.
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackground(null);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    updatePlayPauseIcon();
                }
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setControllerVisible(playPauseButton.getVisibility() != VISIBLE);
            }
        });
        updatePlayPauseIcon();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** Shows player's video here (detaching the previous player). */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null && readyHolder != null) {
            player.setVideoSurfaceHolder(readyHolder);
        }
        updatePlayPauseIcon();
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    private void setControllerVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        updatePlayPauseIcon();
        playPauseButton.setVisibility(visibility);
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visibility);
        }
    }

    private void updatePlayPauseIcon() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
