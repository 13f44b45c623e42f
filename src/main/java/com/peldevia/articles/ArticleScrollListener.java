package com.peldevia.articles;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * While the list is scrolled down the toolbar, its status bar and the app bar holding it hide; scrolling
 * back up brings them back.
 */
public class ArticleScrollListener extends RecyclerView.OnScrollListener {
  public final View toolbar;
  public final View statusBar;
  public final View appBar;

  public ArticleScrollListener(View toolbar, View statusBar, View appBar) {
    this.toolbar = toolbar;
    this.statusBar = statusBar;
    this.appBar = appBar;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int visibility = dy > 0 ? View.GONE : View.VISIBLE;
    if (dy != 0) {
      toolbar.setVisibility(visibility);
      statusBar.setVisibility(visibility);
      appBar.setVisibility(visibility);
    }
  }
}
