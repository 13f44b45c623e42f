/*
 * Requests the image at full size, so the shared copy is not scaled to fit a view. Only the
 * success callback does any work. When storing yields no address, the share simply does not happen
 * and nothing is shown to the user.
 */
package com.peldevia.makilite.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.maki.R;
import com.peldevia.makilite.activities.PhotoViewerTap;

/**
 * PhotoViewerTap's share: the loaded bitmap is saved to MediaStore (titled after the image
 * address) and offered to a share chooser, as app.base.ShareImageTarget does for PhotoActivity.
 */
public final class ShareImageTarget extends CustomTarget<Bitmap> {
    public final PhotoViewerTap activity;

    public ShareImageTarget(PhotoViewerTap activity) {
        // SIZE_ORIGINAL for both width and height makes Glide decode the whole image instead of
        // fitting it to a view's measured size.
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), resource,
                Uri.parse(activity.imageUrl).getLastPathSegment(), null);
        if (saved == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.context_share_image)));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
