/*
 * Shows the help screen, whose layout id getLayoutResId returns. In onCreate it recolours the text
 * and backgrounds when WebThemeInjector reports dark mode, then attaches ActionClickListener
 * instances with indexes 0 and 1 to the mail and page buttons. findCachedView keeps looked-up
 * views in a map keyed by resource id.
 */
package com.peldevia.makilite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ThemedActivity;
import app.browser.support.WebThemeInjector;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Help Activity
 *
 */
public final class HelpActivity extends ThemedActivity {


    /**
     * Maps boxed Integer view ids to Views, and stays null until the first findCachedView call
     * creates it.
     */
    public HashMap viewCache;
    public Button mailButton;


    public Button facebookButton;


    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // If findViewById finds nothing, the stored null looks like a miss, so the lookup runs
        // again on every later call for that id.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Dark theme: swap text and background colours
        if (WebThemeInjector.isDarkMode(this)) {
            ((TextView) this.findCachedView(R.id.main_body)).setTextColor(ContextCompat.getColor(this, R.color.white));
            ((TextView) this.findCachedView(R.id.hello)).setTextColor(ContextCompat.getColor(this, R.color.white));
            ((RelativeLayout) this.findCachedView(R.id.image_background)).setBackgroundColor(ContextCompat.getColor(this, R.color.main_dark_background));
            ((LinearLayout) this.findCachedView(R.id.main_layout)).setBackgroundColor(ContextCompat.getColor(this, R.color.darcula));

        }

            // These two buttons are found with findViewById directly, not through the cache, and a
            // missing button throws a NullPointerException.
            this.mailButton = (Button) this.findViewById(R.id.mail);
            this.facebookButton = (Button) this.findViewById(R.id.fbpage);
            Button button = this.mailButton;
            if (button == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Index 0 gives the mail action and index 1 the web page, and both listeners hold this
            // activity as their target.
            button.setOnClickListener(new ActionClickListener(0, this));
            button = this.facebookButton;
            if (button == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            button.setOnClickListener(new ActionClickListener(1, this));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help;
    }
}
