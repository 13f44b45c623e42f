/*
 * Scroll listener that calls refresh on the given RecyclerViewHeader on every scroll callback,
 * ignoring the dx and dy distances.
 */
package app.browser.support;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makibase.utils.RecyclerViewHeader;

public class HeaderScrollListener extends RecyclerView.OnScrollListener {

  public final RecyclerViewHeader header;

  public HeaderScrollListener(RecyclerViewHeader header) {
    this.header = header;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    header.refresh();
  }
}
