/*
 * Row 0 is always the header, and content row p shows items.get(p - 1). items starts empty, so
 * only the header shows until a caller assigns the public items field and notifies the adapter.
 * Every row is the same plain TextView built in code, so there is a single view type. Each bind
 * resets text, colour and size.
 */
package com.peldevia.articles;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.articles.data.Article;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The article as a list: a header row (title in the accent colour, then author and domain),
 * followed by one row of text per content block once they are loaded. Theme 4 and above is dark.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.RowHolder> {
  public final Article article;
  public final int accentColor;
  public final int textSize;
  public final int theme;
  public Elements items = new Elements();

  public ArticleAdapter(Article article, int accentColor, int textSize, int theme) {
    this.article = article;
    this.accentColor = accentColor;
    this.textSize = textSize;
    this.theme = theme;
  }

  /** Rows before the content blocks (the header). */
  public int getContentOffset() {
    // Count and binding both shift by this value. For example, with 3 blocks getItemCount is 4 and
    // position 3 shows items.get(2).
    return 1;
  }

  @Override
  public int getItemCount() {
    return getContentOffset() + items.size();
  }

  @Override
  public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    TextView text = new TextView(parent.getContext());
    text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Converts 16dp to pixels for the side padding; top and bottom get half of it (8dp).
    int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
    text.setPadding(pad, pad / 2, pad, pad / 2);
    return new RowHolder(text);
  }

  @Override
  public void onBindViewHolder(RowHolder holder, int position) {
    TextView text = holder.text;
    text.setBackgroundColor(theme >= 4 ? Color.BLACK : Color.WHITE);
    if (position < getContentOffset()) {
      // The header is the title, then the author and the domain, each on its own line only when
      // not null. With no author, it is two lines: title and domain.
      text.setText(article.title + (article.author != null ? "\n" + article.author : "")
          + (article.domain != null ? "\n" + article.domain : ""));
      text.setTextColor(accentColor);
      // The header text is 8sp larger than the body text size.
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 8);
    } else {
      // text() keeps only the block's text and drops its markup, so a block with no text, such as
      // a lone image, shows as an empty padded row.
      Element block = items.get(position - getContentOffset());
      text.setText(block.text());
      // The colour is set again here because a recycled view may have been the header last time,
      // still in the accent colour.
      text.setTextColor(theme >= 4 ? Color.WHITE : Color.BLACK);
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
  }

  public static class RowHolder extends RecyclerView.ViewHolder {
    public final TextView text;

    public RowHolder(TextView text) {
      super(text);
      this.text = text;
    }
  }
}
