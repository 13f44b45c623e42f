package com.peldevia.articles.data;

import com.peldevia.articles.ArticleActivity;

/** Hands the loader's result (an article, or null) to the screen that asked for it. */
public class ArticleCallback {
  public final ArticleActivity activity;

  public ArticleCallback(ArticleActivity activity) {
    this.activity = activity;
  }

  public void onResult(Article article) {
    activity.showArticle(article);
  }
}
