/*
 * Shows the intro screen. onCreate sets the layout and preferences, wires the start and
 * privacy-policy views to IntroClickListener, fades in the main views and loads a remote image
 * into the Ken Burns view, whose own fade-in starts from the load callback. onStart then writes
 * "maki_plus" as false whenever it reads true or is unset.
 */
package com.peldevia.makilite.activities;

import a.l.a.e;
import a.l.a.q;
import a.l.a.u;
import a.l.a.y;
import app.main.core.ViewIds;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.peldevia.maki.R;

import h.a.k.l_2;
import h.q.j_2;
import h.t.v;

import java.util.HashMap;

import m.l.c.i_2;

/** Intro screen. */
public final class IntroActivity extends l_2 {

    /**
     * Lazy id-to-view cache using the same scheme as the other screens, so a lookup that found
     * nothing is repeated on the next call.
     */
    public HashMap viewCache;

    /**
     * Assigned in onCreate and read by onStart and IntroClickListener, which both stop on null.
     */
    public SharedPreferences prefs;

    public View getCachedView(int id) {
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
        v.k(this);
        this.setContentView(R.layout.activity_intro);
        this.prefs = j_2.a(this);
        // One Animation instance is shared by three views and the image callback; it is final so
        // the anonymous callback can capture it.
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        this.getWindow().setFlags(512,512);
        ((Button) this.getCachedView(ViewIds.startButton)).setOnClickListener(new IntroClickListener(0, this));
        ((TextView) this.getCachedView(ViewIds.privacyPolicyView)).setOnClickListener(new IntroClickListener(1, this));
        ((LinearLayout) this.getCachedView(ViewIds.mainElements)).startAnimation(fadeIn);
        ((Button) this.getCachedView(ViewIds.startButton)).startAnimation(fadeIn);
        ((TextView) this.getCachedView(ViewIds.privacyPolicyView)).startAnimation(fadeIn);
        String url = "https://habrastorage.org/webt/jg/uz/z4/jguzz4vkr1v-l8mjtfuhpbyaiia.jpeg";
        y requestCreator = u.a().a(url);
        requestCreator.a(q.NO_CACHE, q.NO_STORE);
        requestCreator.a(R.color.colorPrimary);
        // The no-argument callback starts the fade-in on the Ken Burns view, so that view animates
        // only once this callback fires.
        requestCreator.a((ImageView) this.findViewById(R.id.ken_burns_view), new e() {
            @Override
            public void a() {
                ((KenBurnsView) IntroActivity.this.getCachedView(ViewIds.ken_burns_view)).startAnimation(fadeIn);

            }

            @Override
            public void a(Exception e) {
                if (e == null) {
                    i_2.a("e");
                    throw null;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = this.prefs;
        if (preferences == null) {
            i_2.a();
            throw null;
        } else {
            // An unset key reads as true, so the first start writes false; later starts read false
            // and skip the write.
            if(preferences.getBoolean("maki_plus", true)) {
                preferences = this.prefs;
                if (preferences == null) {
                    i_2.a();
                    throw null;
                }
                preferences.edit().putBoolean("maki_plus", false).apply();
            }

        }
    }
}
