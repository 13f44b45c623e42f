/*
 * Runs the intro screen. onCreate applies the web theme, inflates the layout and sets up two click
 * handlers: the start button closes the screen, and the privacy-policy text opens its link through
 * AppUtils with the default preferences. It fades in the main elements, then loads the remote
 * background, bypassing Picasso's memory cache, and fades the background in only after a
 * successful load. Views are looked up through findCachedView, which fills viewCache on first use.
 */
package com.peldevia.makibase.activities;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.common.AppUtils;
import app.browser.support.WebThemeInjector;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.peldevia.maki.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class IntroActivity extends AppCompatActivity {
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebThemeInjector.applyTheme(this);
        this.setContentView(R.layout.activity_intro);
        // The default preferences; prefs is captured by the privacy-policy listener below.
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // One Animation instance is started on the three foreground views and again on the
        // background once it has loaded.
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.findCachedView(R.id.startButton).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Finishing returns the user to whichever activity started this one. Nothing is
                // saved here.
                IntroActivity.this.finish();
            }
        }));
        ((TextView) this.findCachedView(R.id.privacyPolicyView)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String policyLink = IntroActivity.this.getString(R.string.privacy_policy_link);
                IntroActivity activity = IntroActivity.this;
                Intrinsics.checkNotNull(prefs);
                // openExternalUrl receives the preferences captured when onCreate ran, not a fresh
                // lookup.
                AppUtils.openExternalUrl(policyLink, activity, prefs);
            }
        }));
        ((LinearLayout) this.findCachedView(R.id.mainElements)).startAnimation((Animation) fadein);
        // The start button is faded in even though it is not among the LinearLayout's direct
        // children handled above.
        this.findCachedView(R.id.startButton).startAnimation((Animation) fadein);
        ((TextView) this.findCachedView(R.id.privacyPolicyView)).startAnimation((Animation) fadein);
        RequestCreator builder = Picasso.get().load("https://api.app.example/images/background.jpg");
        // NO_CACHE skips reading Picasso's memory cache and NO_STORE skips writing to it, so every
        // launch fetches the image again through the loader.
        builder.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        // If the load fails, the view shows colorPrimary. No placeholder is set, so the view stays
        // empty while loading.
        builder.error(R.color.colorPrimary);
        // A plain findViewById is used here, while the callback uses findCachedView. Both resolve
        // ken_burns_view, so they reach the same view.
        builder.into((ImageView) this.findViewById(R.id.ken_burns_view), (Callback) (new Callback() {
            @Override
            public void onSuccess() {
                ((KenBurnsView) IntroActivity.this.findCachedView(R.id.ken_burns_view)).startAnimation((Animation) fadein);
            }

            @Override
            public void onError(Exception e) {
                // A failed load only checks its argument, so the error colour appears without the
                // fade-in.
                Intrinsics.checkNotNullParameter(e, "e");
            }
        }));
    }

    /**
     * Returns the view for id, calling findViewById on the first request and caching the result.
     * Ids that resolve to null are searched again on each call.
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
}
