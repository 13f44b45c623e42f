/*
 * Key listener for HoverView's web view. When the Back key is released, it clears the web view's
 * focus and consumes the event. Any other key, and the Back press itself, returns false so default
 * handling continues.
 */
package app.heads.view;

import android.view.KeyEvent;
import android.view.View;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.webview.HeadsWebView;

import kotlin.jvm.internal.Intrinsics;

public final class BackKeyListener implements View.OnKeyListener {
    public final HoverView hoverView;

    public BackKeyListener(HoverView hoverView) {
        this.hoverView = hoverView;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Intrinsics.checkNotNullExpressionValue(event, "event");
        // The ACTION_DOWN half of a Back press is not consumed.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        ((HeadsWebView) this.hoverView.findCachedView(R.id.webView)).clearFocus();
        return true;
    }
}
