package com.peldevia.makibase.activities;

import a.e.a.d;
import a.e.a.g_2;
import a.e.a.g_2$a;
import a.e.a.l.w.c.i_2;
import a.e.a.l.w.c.m_2;
import a.e.a.l.w.c.r;
import a.e.a.p.e;
import a.e.a.p.h.f;
import a.e.a.r.j_2;

import app.common.AppUtils;
import app.base.ThemedActivity;
import app.browser.support.UrlUtils;
import app.browser.support.WebThemeInjector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;

import java.util.HashMap;
import java.util.Objects;

public final class AboutActivity extends ThemedActivity {
    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blocked;
    }

    @Override
    public void onBackPressed() {
        // Back goes to f(null) on the sheet while h() holds; g.a() runs only otherwise.
        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedView(R.id.bottomsheet);
        if (bottomsheet.h()) {
            ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).f(null);
        } else {
            g.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown as name and version joined by one space.
        String getName = getString(R.string.maki_name);
        String getVersion = AppUtils.getVersionName(this);
        ((TextView) findCachedView(R.id.app_version)).setText(getName + " " + getVersion);
        ((TextView) findCachedView(R.id.descriptionText)).setText(getString(R.string.about_description));
        a.e.a.h_2 requestManager = a.e.a.b.b(this).h.d(this);
        Objects.requireNonNull(requestManager);
        g_2 requestBuilder = new g_2(requestManager.c, requestManager, Drawable.class, requestManager.d);
        requestBuilder.H = "https://api.studio.example/Maki/Marigold.jpg";
        requestBuilder.K = true;
        g_2 multiTransformation = ((g_2) ((g_2) requestBuilder.e(a.e.a.l.u.k_2.a_5)).o(true))
                .a(((e) new e().j(R.drawable.marigoldback)).f(R.drawable.marigoldback));
        ImageView kenBurnsView = (KenBurnsView) findCachedView(R.id.ken_burns_view);
        Objects.requireNonNull(multiTransformation);
        j_2.a();
        // Throws with this message when the layout has no ken_burns_view.
        Objects.requireNonNull(kenBurnsView, "Argument must not be null");
        // Pick a scale-only transformation that fits the view's scale type
        a.e.a.p.a_2 transition = multiTransformation;
        // Scale-type handling runs only when bit 2048 of c is clear, p is true and the view
        // reports a scale type.
        if (!a.e.a.p.a_2.g(multiTransformation.c, 2048) && multiTransformation.p && kenBurnsView.getScaleType() != null) {
            // Case numbers come from the switch map indexed by ordinal. 2 and 6 build the same
            // request and 3 to 5 share one; every case but 1 sets A.
            switch (g_2$a.$SwitchMap$android$widget$ImageView$ScaleType[kenBurnsView.getScaleType().ordinal()]) {
                case 1:
                    transition = multiTransformation.c_4().h(m_2.c, new i_2());
                    break;
                case 2:
                    transition = multiTransformation.c_4().h(m_2.b, new a.e.a.l.w.c.j_2());
                    transition.A = true;
                    break;
                case 3:
                case 4:
                case 5:
                    transition = multiTransformation.c_4().h(m_2.a_5, new r());
                    transition.A = true;
                    break;
                case 6:
                    transition = multiTransformation.c_4().h(m_2.b, new a.e.a.l.w.c.j_2());
                    transition.A = true;
                    break;
                default:
                    break;
            }
        }
        d glideContext = multiTransformation.F;
        Class transcodeClass = multiTransformation.E;
        // Throws NullPointerException if the context's c is null, before any target is made.
        Objects.requireNonNull(glideContext.c);
        f viewTarget;
        // Only exactly Bitmap gets the b target, Drawable and its subclasses get the e target, and
        // any other transcode class throws.
        if (Bitmap.class.equals(transcodeClass)) {
            viewTarget = new a.e.a.p.h.b(kenBurnsView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            viewTarget = new a.e.a.p.h.e(kenBurnsView);
        }
        multiTransformation.w(viewTarget, null, transition, a.e.a.r.e.a);
        ((ImageView) findCachedView(R.id.email_about)).setImageDrawable(getDrawable(R.drawable.thanks_about));
        ((ImageView) findCachedView(R.id.more_about)).setImageDrawable(getDrawable(R.drawable.more_about));
        ((RelativeLayout) findCachedView(R.id.facebook_about)).setOnClickListener(new AboutActivity$a(0, this));
        ((ImageView) findCachedView(R.id.email_about)).setOnClickListener(new AboutActivity$a(1, this));
        ((ImageView) findCachedView(R.id.more_about)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Activity activity = AboutActivity.this;
                // A list-style dialog titled settings_more; the handler below runs for every item.
                a.g.a.f.a_2 selectorDialog = new a.g.a.f.a_2(activity, a.g.a.f.a_2.c.LIST,
                        activity.getString(R.string.settings_more), new a.g.a.f.a_2.d() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem itemChosen) {
                        // f(null) runs on the sheet when h() holds, before the chosen item is
                        // handled.
                        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedView(R.id.bottomsheet);
                        if (bottomsheet.h()) {
                            ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).f(null);
                        }
                        int itemId = itemChosen.getItemId();
                        if (itemId == R.id.mail) {
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                            // Each part is encoded on its own, so spaces, ampersands or question
                            // marks in the name or info stay inside their field. The body starts
                            // with two line breaks.
                            mailIntent.setData(Uri.parse("mailto:" + Uri.encode("feedback@studio.example")
                                    + "?subject=" + Uri.encode(getString(R.string.maki_name))
                                    + "&body=" + Uri.encode("\n\n" + UrlUtils.getFeedbackInfo(AboutActivity.this))));
                            startActivity(Intent.createChooser(mailIntent, getString(R.string.choose_email_client)));
                        } else if (itemId == R.id.purchase_problems) {
                            startActivity(new Intent(AboutActivity.this, RestoreActivity.class));
                        } else if (itemId == R.id.license) {
                            AppUtils.openPage("https://studio.example/open_source.html", AboutActivity.this,
                                    AboutActivity.this.getPreferences());
                        } else if (itemId == R.id.ratemaki) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_link))));
                        } else if (itemId == R.id.help_translate) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/studio/AppTranslations")));
                        }
                        // Returns true for every item, including ids that match no branch and do
                        // nothing.
                        return true;
                    }
                });
                // The list_about menu fills c_3 before a() runs and the dialog is handed to the
                // sheet.
                new h.b.h.f(selectorDialog.getContext()).inflate(R.menu.list_about, selectorDialog.c_3);
                selectorDialog.a();
                selectorDialog.a();
                selectorDialog.setBackgroundColor(WebThemeInjector.getBackgroundColor(AboutActivity.this));
                ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).k(selectorDialog, null);
            }
        });
    }

    // Looks a view up once and keeps it for later calls
    public View findCachedView(int id) {
        // The map is made on first use. Null results are stored but read back as null, so a
        // missing id is searched again each time.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
