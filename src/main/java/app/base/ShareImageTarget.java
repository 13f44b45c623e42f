/*
 * Glide target that receives an image at full size, saves it to the MediaStore image collection
 * and opens the share chooser for it. The saved image's title is the last path segment of the
 * activity's url. If the insert returns no Uri, nothing is shared and no toast appears.
 */
package app.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.maki.R;

import es.dmoral.toasty.Toasty;

public final class ShareImageTarget extends CustomTarget<Bitmap> {
    public final PhotoActivity activity;

    /**
     * No bitmap is kept past onResourceReady, so there is nothing to release when the load is
     * cleared.
     */
    @Override // com.bumptech.glide.request.target.Target
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override // com.bumptech.glide.request.target.Target
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The image is saved before sharing because ACTION_SEND needs a content Uri to put in
        // EXTRA_STREAM, not a Bitmap.
        String subject = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), resource, Uri.parse(this.activity.url).getLastPathSegment(), null);
        // A null result means the insert failed; the method returns without a chooser or any
        // message.
        if (subject == null) {
            return;
        }
        Intent shareImageIntent = new Intent("android.intent.action.SEND");
        shareImageIntent.setType("image/*");
        // The string returned by insertImage is parsed back into a Uri for the share intent.
        shareImageIntent.putExtra("android.intent.extra.STREAM", Uri.parse(subject));
        PhotoActivity photoActivity = this.activity;
        photoActivity.startActivity(Intent.createChooser(shareImageIntent, photoActivity.getString(R.string.context_share_image)));
        PhotoActivity context = this.activity;
        String string = context.getString(R.string.context_share_image_progress);
        Toast toast = Toasty.info(context, string, Toast.LENGTH_LONG, false);
        toast.show();
    }

    public ShareImageTarget(PhotoActivity photoActivity) {
        // SIZE_ORIGINAL in both dimensions asks Glide not to downscale, so the full-resolution
        // image is what gets saved.
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.activity = photoActivity;
    }
}
