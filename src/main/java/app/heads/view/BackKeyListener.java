package app.heads.view;

import android.view.KeyEvent;
import android.view.View;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.webview.HeadsWebView;

import kotlin.jvm.internal.Intrinsics;

public final class BackKeyListener implements View.OnKeyListener {
    public final HoverView view;

    public BackKeyListener(HoverView hoverView) {
        this.view = hoverView;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view2, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Intrinsics.checkNotNullExpressionValue(keyEvent, "event");
        if (keyEvent.getAction() != 1) {
            return false;
        }
        ((HeadsWebView) this.view.findCachedView(R.id.webView)).clearFocus();
        return true;
    }
}
