package app.browser.support;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makibase.utils.RecyclerViewHeader;

public class HeaderScrollListener extends RecyclerView.r {

  public final RecyclerViewHeader header;

  public HeaderScrollListener(RecyclerViewHeader header) {
    this.header = header;
  }

  /**
   * The scroll deltas are ignored, so the header is called on every scroll in any direction.
   */
  @Override
  public void b(RecyclerView recyclerView, int dx, int dy) {
    header.b();
  }
}
