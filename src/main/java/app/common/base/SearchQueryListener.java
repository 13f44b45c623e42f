/*
 * Search box listener: submitting a query loads a video search for it in the activity and then
 * collapses the search view, while typing alone does nothing.
 */
package app.common.base;

import android.net.Uri;

import androidx.appcompat.widget.SearchView;

import app.common.AppUtils;

import com.peldevia.makibase.activitiesweb.TemplateActivity;

/**
 * A [SearchView.OnQueryTextListener] to handle the Search events
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

  public final TemplateActivity activity;

  public SearchQueryListener(TemplateActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onQueryTextSubmit(final String query) {
    // The query is appended URL-encoded, so "cats" gives .../search/videos/?q=cats.
    final String url = "https://touch.facebook.com/search/videos/?q=" + Uri.encode(query);
    AppUtils.loadUrl(url, this.activity);
    TemplateActivity.collapseSearch(this.activity);
    return true;
  }

  @Override
  public boolean onQueryTextChange(final String newText) {
    // Returning true marks each text change as handled, so SearchView takes no default action on
    // it.
    return true;
  }
}
