// Stand-in for ExoPlayer's SimpleExoPlayer, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one media source at a time through android.media.MediaPlayer: prepare() loads it in the
 * background; it plays once loaded while playWhenReady is set, starting at the last seekTo().
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingPositionMs;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /** Loads source, dropping the one playing; resetPosition starts it at 0 until a seekTo. */
    public void prepare(final ExtractorMediaSource source, boolean resetPosition, boolean resetState) {
        if (!resetPosition) {
            pendingPositionMs = getCurrentPosition();
        } else {
            pendingPositionMs = 0;
        }
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                mp.setVolume(volume, volume);
                if (pendingPositionMs > 0) {
                    mp.seekTo((int) pendingPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                IOException cause = new IOException("MediaPlayer error " + what + "/" + extra);
                source.reportLoadError(cause);
                notifyError(new ExoPlaybackException("Playback failed for " + source.uri, cause));
                return true;
            }
        });
        try {
            player.setDataSource(context, source.uri, source.dataSourceFactory.getRequestHeaders());
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            // Told on the main looper after the caller's current work, as a player's errors are
            final IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    source.reportLoadError(cause);
                    notifyError(new ExoPlaybackException("Cannot open " + source.uri, e));
                }
            });
        }
    }

    public void seekTo(long positionMs) {
        pendingPositionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Plays (true) or pauses (false); before the media is loaded, decides whether it starts. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    /** Audio volume, 0 (mute) to 1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Where the video is drawn (set by SimpleExoPlayerView); null detaches it. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
    }

    private void notifyError(ExoPlaybackException error) {
        releasePlayer();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
