package com.peldevia.articles;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.d.a.s.f_2;

/**
 * Image viewer. The image URL comes from ArticleLoader.getImageUrl applied to the intent's data
 * string.
 */
public final class ImageViewActivity extends k.a.a.a.g.b_2 {

  @Override
  public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // Wide color gamut mode exists only from API 26.
    if ( Build.VERSION.SDK_INT >= 26 ) {
      getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
    }


    View rootView = inflater.inflate(R.layout.article_activity_image_view, parent, false);
    ImageView imageView = rootView.findViewById(R.id.article_image_view);
    View statusBar = findViewById(R.id.dragdismiss_status_bar);

    String url = ArticleLoader.getImageUrl(getIntent().getDataString());
    c.d.a.c_2.a(this)
        .a(url)
        .a(new f_2()
            .a(c.d.a.o.m.k_2.a)).a(imageView);
    // The status bar is forced black behind the image.
    statusBar.setBackgroundColor(Color.BLACK);

    return rootView;
  }
}
