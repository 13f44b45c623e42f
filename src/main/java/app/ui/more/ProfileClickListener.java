/*
 * Click handler that opens the user's own profile page through AppUtils.openUrl.
 */
package app.ui.more;

import android.content.Context;
import android.view.View;

import app.common.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileClickListener implements View.OnClickListener {
  public final MoreFragment fragment;

  public ProfileClickListener(MoreFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View view) {
    Context context = fragment.mContext;
    // An unset mContext throws UninitializedPropertyAccessException naming mContext. The throw
    // null after it is never reached, because that call always throws.
    if (context == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mContext");
      throw null;
    }
    AppUtils.openUrl("https://touch.facebook.com/me", context);
  }
}
