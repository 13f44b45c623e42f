/*
 * Shows one full-screen image in a drag-to-dismiss screen. ArticleLoader.getImageUrl turns the
 * intent's data string into an image URL, Glide loads it into the view, and the status bar is
 * painted black.
 */
package com.peldevia.articles;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity;

public final class ImageViewActivity extends DragDismissActivity {

  @Override
  public View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
      // Wide colour gamut is requested only on Android 8.0 and later, where the call exists.
      getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
    }


    View rootView = inflater.inflate(R.layout.article_activity_image_view, parent, false);
    ImageView imageView = rootView.findViewById(R.id.article_image_view);
    View statusBar = findViewById(R.id.dragdismiss_status_bar);

    String url = ArticleLoader.getImageUrl(getIntent().getDataString());
    // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk.
    Glide.with(this)
        .load(url)
        .apply(new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
    statusBar.setBackgroundColor(Color.BLACK);

    return rootView;
  }
}
