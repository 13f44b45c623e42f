/*
 * WebFragment for the friend-requests page. It inflates the shared main layout, starts at the
 * requests URL, and hides the WebView when a load fails.
 */
package app.ui.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevia.maki.R;

public class FriendsRequestsFragment extends WebFragment {
  @Override
  public View inflateLayout(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main, container, false);
  }

  @Override
  public String getStartUrl() {

    return "https://touch.facebook.com/friends/center/requests/";
  }

  @Override
  public void onLoadError(String msg) {
    // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
    this.webView.setVisibility(View.GONE);
  }
}
