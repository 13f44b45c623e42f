/*
 * Fills the about screen with the app's name and version, a description, a header image loaded by
 * Glide and three clickable areas. Two of them get AboutClickListener instances. The third opens a
 * bottom sheet menu whose choices send feedback mail or open the restore screen, the license page,
 * the store listing or the translations page. Every view is reached through findCachedView, which
 * keeps each lookup in viewCache.
 */
package com.peldevia.makibase.activities;

import app.common.AppUtils;
import app.base.ThemedActivity;
import app.browser.support.UrlUtils;
import app.browser.support.WebThemeInjector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;

import java.util.HashMap;
import java.util.Objects;

public final class AboutActivity extends ThemedActivity {
    /**
     * Maps view ids to views found earlier; it is made on first use by findCachedView.
     */
    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blocked;
    }

    @Override
    public void onBackPressed() {
        // Back dismisses the sheet while it is showing; the default back runs only otherwise.
        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedView(R.id.bottomsheet);
        if (bottomsheet.isSheetShowing()) {
            ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version text is the app name and the version string joined by one space.
        String getName = getString(R.string.maki_name);
        String getVersion = AppUtils.getAppVersion(this);
        ((TextView) findCachedView(R.id.app_version)).setText(getName + " " + getVersion);
        ((TextView) findCachedView(R.id.descriptionText)).setText(getString(R.string.about_description));
        ImageView kenBurnsView = (KenBurnsView) findCachedView(R.id.ken_burns_view);
        // Throws a NullPointerException with this message when the layout has no view with that
        // id, before Glide is called.
        Objects.requireNonNull(kenBurnsView, "Argument must not be null");
        // Caches the image on disk but not in memory; the bundled drawable shows while loading and
        // stays if loading fails.
        Glide.with(this).load("https://api.studio.example/Maki/Marigold.jpg")
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .apply(new RequestOptions().placeholder(R.drawable.marigoldback).error(R.drawable.marigoldback))
                .into(kenBurnsView);
        ((ImageView) findCachedView(R.id.email_about)).setImageDrawable(getDrawable(R.drawable.thanks_about));
        ((ImageView) findCachedView(R.id.more_about)).setImageDrawable(getDrawable(R.drawable.more_about));
        ((RelativeLayout) findCachedView(R.id.facebook_about)).setOnClickListener(new AboutClickListener(0, this));
        ((ImageView) findCachedView(R.id.email_about)).setOnClickListener(new AboutClickListener(1, this));
        ((ImageView) findCachedView(R.id.more_about)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Used as the context for the sheet and for its title string.
                Activity activity = AboutActivity.this;
                MenuSheetView selectorDialog = new MenuSheetView(activity, MenuSheetView.MenuType.LIST,
                        activity.getString(R.string.settings_more), new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem itemChosen) {
                        // The sheet is dismissed when it is showing, before the chosen item is
                        // handled.
                        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedView(R.id.bottomsheet);
                        if (bottomsheet.isSheetShowing()) {
                            ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).dismissSheet();
                        }
                        // Ids other than the five handled here do nothing, yet true is still
                        // returned, marking the click as handled.
                        int itemId = itemChosen.getItemId();
                        if (itemId == R.id.mail) {
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                            // Builds a mailto URI whose subject is the app name and whose body is
                            // two line breaks followed by the device info, each part URI-encoded
                            // so spaces and newlines survive; the chooser lets the user pick a
                            // mail app.
                            mailIntent.setData(Uri.parse("mailto:" + Uri.encode("feedback@studio.example")
                                    + "?subject=" + Uri.encode(getString(R.string.maki_name))
                                    + "&body=" + Uri.encode("\n\n" + UrlUtils.getDeviceInfo(AboutActivity.this))));
                            startActivity(Intent.createChooser(mailIntent, getString(R.string.choose_email_client)));
                        } else if (itemId == R.id.purchase_problems) {
                            startActivity(new Intent(AboutActivity.this, RestoreActivity.class));
                        } else if (itemId == R.id.license) {
                            // Opens the license page through AppUtils, which is also given this
                            // activity's preferences.
                            AppUtils.openExternalUrl("https://studio.example/open_source.html", AboutActivity.this,
                                    AboutActivity.this.getPreferences());
                        } else if (itemId == R.id.ratemaki) {
                            // Opens the store link from string resources in whichever app handles
                            // it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_link))));
                        } else if (itemId == R.id.help_translate) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/studio/AppTranslations")));
                        }
                        return true;
                    }
                });
                // The list_about menu fills the sheet's menu before updateMenu() runs and the dialog
                // is handed to the sheet.
                new SupportMenuInflater(selectorDialog.getContext()).inflate(R.menu.list_about, selectorDialog.getMenu());
                selectorDialog.updateMenu();
                selectorDialog.updateMenu();
                // The sheet background follows the colour WebThemeInjector gives for this
                // activity.
                selectorDialog.setBackgroundColor(WebThemeInjector.getBackgroundColor(AboutActivity.this));
                ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).showWithSheetView(selectorDialog, null);
            }
        });
    }

    // Looks a view up once and keeps it for later calls
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null result is stored too, but get then returns null again, so a missing id is looked
        // up anew on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
