package com.peldevia.articles;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * While the list is scrolled down the toolbar, its status bar and its shadow slide away; scrolling
 * back up brings them back.
 */
public class ArticleScrollListener extends RecyclerView.OnScrollListener {
  public final View toolbar;
  public final View statusBar;
  public final View toolbarShadow;

  public ArticleScrollListener(View toolbar, View statusBar, View toolbarShadow) {
    this.toolbar = toolbar;
    this.statusBar = statusBar;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int visibility = dy > 0 ? View.GONE : View.VISIBLE;
    if (dy != 0) {
      toolbar.setVisibility(visibility);
      statusBar.setVisibility(visibility);
      toolbarShadow.setVisibility(visibility);
    }
  }
}
