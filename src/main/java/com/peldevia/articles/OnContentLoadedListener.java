package com.peldevia.articles;

import org.jsoup.select.Elements;

/** Gets the article body's blocks (paragraphs, headings, images), or null when it had none. */
public interface OnContentLoadedListener {
  void onItemsLoaded(Elements items);
}
