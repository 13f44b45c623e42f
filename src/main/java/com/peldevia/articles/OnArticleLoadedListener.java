package com.peldevia.articles;

import com.peldevia.articles.data.Article;

/** Gets the article the loader parsed, or null when none could be loaded. */
public interface OnArticleLoadedListener {
  void showArticle(Article article);
}
