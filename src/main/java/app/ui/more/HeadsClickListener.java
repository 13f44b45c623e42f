/*
 * Click handler that starts HeadsService. If the fragment has not yet received a result and
 * drawing overlays is not allowed, it also opens the overlay-permission screen.
 */
package app.ui.more;

import app.base.system.OverlayPermission;

import android.content.Intent;
import android.view.View;

import com.peldevia.makibase.heads.HeadsService;

import java.util.Objects;

public final class HeadsClickListener implements View.OnClickListener {
  public final MessagesFragment fragment;

  public HeadsClickListener(MessagesFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View view) {
    MessagesFragment fragment = this.fragment;
    Objects.requireNonNull(fragment);
    HeadsService headsService = new HeadsService(fragment.context);
    headsService.context.startService(new Intent(headsService.context, HeadsService.class));
    // The permission screen is only opened while resultReceived is false. Its result returns to
    // the fragment under the fragment's requestCode.
    if (!fragment.resultReceived) {
      if (!OverlayPermission.canDrawOverlays(fragment.context)) {
        fragment.startActivityForResult(OverlayPermission.requestIntent(fragment.context), fragment.requestCode);
      }
    }
  }
}
