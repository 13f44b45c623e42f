/*
 * Sets up the help screen: dark themes recolour the body text and backgrounds, and the mail and
 * page buttons get RestoreClickListener actions 0 and 1.
 */
package com.peldevia.makilite.activities;

import app.main.core.ViewIds;
import app.main.core.base.BaseActivity;
import app.main.core.themes.AppTheme;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevia.maki.R;

import h.g.f.a_2;
import h.t.v;

import java.util.HashMap;

import m.l.c.i_2;

/** Help screen with feedback mail and page links. */
public final class RestoreActivity extends BaseActivity {
    /**
     * Lazy id-to-view cache filled by getCachedView.
     */
    public HashMap viewCache;
    /**
     * Both buttons are found once in onCreate and kept in these fields.
     */
    public Button mailButton;
    public Button facebookButton;

    @Override
    public int getLayoutResId() {
        return  R.layout.activity_help;
    }

    /**
     * Calls findViewById only the first time an id is asked for; a null result is looked up again
     * on each call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Amoled, DarkBlue or a true v.f(this) switch the screen to white text and dark
        // backgrounds; other themes keep the layout colours.
        if (this.appTheme == AppTheme.Amoled || this.appTheme == AppTheme.DarkBlue || v.f(this)) {
            ((TextView) this.getCachedView(ViewIds.main_body)).setTextColor(a_2.a(this, R.color.white));
            ((TextView) this.getCachedView(ViewIds.hello)).setTextColor(a_2.a(this, R.color.white));
            ((RelativeLayout)this.getCachedView(ViewIds.image_background)).setBackgroundColor(a_2.a(this, R.color.main_dark_background));
            ((LinearLayout)this.getCachedView(ViewIds.main_layout)).setBackgroundColor(a_2.a(this, R.color.md_blue_grey_500));
        }

        // Looked up with findViewById rather than the cache. A missing mail button stops onCreate
        // before either listener is set, and a missing page button stops it after the mail
        // listener is set.
        this.mailButton = (Button)this.findViewById(R.id.mail);
        this.facebookButton = (Button)this.findViewById(R.id.fbpage);
        Button button = this.mailButton;
        if (mailButton == null) {
            i_2.a();
            throw null;
        } else {
            button.setOnClickListener(new RestoreClickListener(0, this));
            button = this.facebookButton;
            if (facebookButton == null) {
                i_2.a();
                throw null;
            } else {
                button.setOnClickListener(new RestoreClickListener(1, this));
            }
        }
    }
}
