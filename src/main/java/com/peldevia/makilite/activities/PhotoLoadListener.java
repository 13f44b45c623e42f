/*
 * Glide request listener for the Photo screen. Every end of the load, success or failure, sets the
 * view with id android.R.id.progress to GONE, so it also stops taking up layout space.
 */
package com.peldevia.makilite.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Photo's image load: the progress view goes once the image is in, or has failed; Glide still sets the image. */
public class PhotoLoadListener implements RequestListener<Drawable> {
    public final Photo activity;

    public PhotoLoadListener(Photo activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        activity.findViewById(android.R.id.progress).setVisibility(View.GONE);
        // Returning false leaves the failure to Glide's own handling, so the target's error path
        // still runs.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.findViewById(android.R.id.progress).setVisibility(View.GONE);
        return false;
    }
}
