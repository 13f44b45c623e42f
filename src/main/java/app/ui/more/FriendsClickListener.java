/*
 * Click handler that opens the friends-list page of the mobile site through AppUtils.openUrl,
 * using the messages fragment's context.
 */
package app.ui.more;

import app.common.AppUtils;

import android.view.View;

public final class FriendsClickListener implements View.OnClickListener {
  public final MessagesFragment fragment;

  public FriendsClickListener(MessagesFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View view) {
    AppUtils.openUrl("https://touch.facebook.com/buddylist.php", fragment.context);
  }
}
