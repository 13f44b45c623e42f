/*
 * Receives the ImageDownloader's result for the Photo screen. The bitmap is stored in the device
 * image collection under the last path segment of the activity's link. The content address
 * returned for the stored entry then goes to a chooser as the ACTION_SEND stream. A failed
 * download and a failed store end in the same short error toast.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.peldevia.maki.R;
import com.peldevia.makilite.utils.ImageDownloader;

import es.dmoral.toasty.Toasty;

/** Photo's share: the downloaded bitmap is saved to MediaStore and offered to a share chooser. */
public class PhotoShareCallback implements ImageDownloader.OnImageLoaderListener {
    public final Photo activity;

    public PhotoShareCallback(Photo activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bitmap bitmap) {
        String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                Uri.parse(activity.link).getLastPathSegment(), null);
        // insertImage returns null when storing fails, and there is then nothing to share, so this
        // case is reported like a failed download.
        if (saved == null) {
            onError();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.context_share_image)));
    }

    @Override
    public void onError() {
        Toasty.error(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT, true).show();
    }
}
