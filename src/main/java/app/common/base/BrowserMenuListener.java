/*
 * Kotlin function object for the browser's bottom-sheet menu. For each selected item it first
 * closes the sheet if it is open, then acts on the browser's currentUrl.
 */
package app.common.base;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.MakiBrowser;

import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Handles the bottom sheet menu items of the browser
 */
public final class BrowserMenuListener extends Lambda<Boolean> implements Function1<MenuItem, Boolean> {

  public final MakiBrowser browser;

  public BrowserMenuListener(final MakiBrowser browser) {
    // Arity 1 for Kotlin's Lambda base, matching the single MenuItem argument.
    super(1);
    this.browser = browser;
  }

  @Override
  public Boolean invoke(MenuItem menuItem) {
    final BottomSheetLayout sheet = (BottomSheetLayout) this.browser.findCachedView(R.id.bottomsheet);
    // Throws if the browser has no cached bottomsheet view.
    Objects.requireNonNull(sheet);
    // An open sheet is dismissed before the item is acted on.
    if (sheet.isSheetShowing()) {
      ((BottomSheetLayout) this.browser.findCachedView(R.id.bottomsheet)).dismissSheet();
    }
    Intent intent;
    final int id = menuItem.getItemId();
    // The browser item opens the URL in an outside app, and share sends it as plain text through a
    // chooser. Other ids do nothing, yet true is still returned, so every item counts as handled.
    if (id == R.id.browser) {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(this.browser.currentUrl));
      this.browser.startActivity(intent);
    } else if (id == R.id.share) {
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, this.browser.currentUrl);
      this.browser.startActivity(Intent.createChooser(intent, this.browser.getString(R.string.share_action)));
    }
    return true;
  }
}
