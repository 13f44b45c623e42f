/*
 * Shows the help and contact screen from activity_help. onCreate installs the toolbar as the
 * action bar and, under the DarkBlue theme or AMOLED mode, recolours the text white on dark
 * backgrounds. It then keeps the mail and Facebook buttons in fields and gives them
 * RestoreClickListener indices 0 and 1. View lookups for recolouring go through findCachedView.
 */
package com.peldevia.makibase.activities;

import app.base.ThemedActivity;
import app.common.model.AppTheme;
import app.browser.support.WebThemeInjector;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peldevia.maki.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreActivity extends ThemedActivity {
    /**
     * Both button fields stay null until onCreate assigns them.
     */
    public Button mailButton;
    public Button facebookButton;
    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help;
    }

    /**
     * Caches each view found by id, so repeated lookups skip the view-tree search. Null results
     * are not served from the cache and are looked up again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View toolbarView = this.findViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById(R.id.toolbar)");
        this.setToolbar((Toolbar) toolbarView);
        this.setSupportActionBar(this.getToolbar());
        // Either condition alone turns on the dark colours. Otherwise the colours from the layout
        // stay unchanged.
        if (this.getCurrentTheme() == AppTheme.DarkBlue || WebThemeInjector.isAmoled(this)) {
            ((TextView) this.findCachedView(R.id.main_body)).setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            ((TextView) this.findCachedView(R.id.hello)).setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            ((RelativeLayout) this.findCachedView(R.id.image_background)).setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.main_dark_background));
            ((LinearLayout) this.findCachedView(R.id.main_layout)).setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.md_blue_grey_500));
        }

        View buttonView = this.findViewById(R.id.mail);
        Intrinsics.checkNotNullExpressionValue(buttonView, "findViewById(R.id.mail)");
        // The cast throws ClassCastException if the mail view in the layout is not a Button.
        this.mailButton = (Button) buttonView;
        buttonView = this.findViewById(R.id.fbpage);
        Intrinsics.checkNotNullExpressionValue(buttonView, "findViewById(R.id.fbpage)");
        this.facebookButton = (Button) buttonView;
        // Listeners are attached mail first, then Facebook. The throw branches run only when a
        // field is null when checked.
        Button button = this.mailButton;
        if (button != null) {
            button.setOnClickListener((View.OnClickListener) (new RestoreClickListener(0, this)));
            button = this.facebookButton;
            if (button != null) {
                button.setOnClickListener((View.OnClickListener) (new RestoreClickListener(1, this)));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("facebook");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mail");
        }

        throw null;
    }
}
