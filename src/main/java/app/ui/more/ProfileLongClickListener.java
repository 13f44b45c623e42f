/*
 * Long-click handler that opens the user's own profile in AppUtils.openQuickView.
 */
package app.ui.more;

import android.content.Context;
import android.view.View;

import app.common.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileLongClickListener implements View.OnLongClickListener {
  public final MoreFragment fragment;

  public ProfileLongClickListener(MoreFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final boolean onLongClick(View view) {
    Context context = this.fragment.mContext;
    // An unset mContext throws through Intrinsics; the throw null is never reached.
    if (context == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mContext");
      throw null;
    }
    AppUtils.openQuickView("https://touch.facebook.com/me", context);
    // Returning false leaves the long click unconsumed.
    return false;
  }
}
