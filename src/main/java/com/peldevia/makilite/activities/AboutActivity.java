/*
 * Shows the about screen. It fills in the version line and the description, loads a header image
 * into the Ken Burns view, and wires the social, thanks and more buttons. The first two buttons
 * share AboutClickListener and are told apart by its which code. The more button builds a
 * bottom-sheet menu on each tap, colours it by the current theme and shows it in the bottomsheet
 * layout. All view lookups go through findCachedViewById, and onBackPressed closes an open sheet
 * before leaving the screen.
 */
package com.peldevia.makilite.activities;

import com.app.core.ViewIds;
import com.app.core.base.BaseActivity;
import com.app.core.helpers.AppHelper;
import com.app.core.helpers.AppInfo;
import com.app.core.models.AppTheme;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.app.Activity;
import android.content.Intent;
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

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AboutActivity extends BaseActivity {

    /**
     * Maps a boxed view id to the View found for it. findCachedViewById creates it lazily and may
     * store null values in it.
     */
    public HashMap views;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blocked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version line is the localized app name followed by a fixed suffix; for example, a
        // name of "Maki" gives "Maki 4.4 Hortensia".
        String version_text = getString(R.string.maki_name) + " 4.4 Hortensia";
        TextView app_version = (TextView) findCachedViewById(ViewIds.app_version);
        // Throws IllegalStateException if the layout has no such view, so a missing id fails here
        // rather than at setText.
        Intrinsics.checkExpressionValueIsNotNull(app_version, "app_version");
        app_version.setText(version_text);

        TextView textView = (TextView) findCachedViewById(ViewIds.descriptionText);
        Intrinsics.checkExpressionValueIsNotNull(textView, "descriptionText");
        textView.setText(getString(R.string.about_description));
        Picasso picasso = Picasso.get();
        RequestCreator imageRequest = picasso.load("https://habrastorage.org/webt/jg/uz/z4/jguzz4vkr1v-l8mjtfuhpbyaiia.jpeg");
        // Skips both reading from and writing to Picasso's memory cache, so each visit fetches the
        // image again instead of reusing a bitmap held in memory.
        imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        // The bundled drawable shows while the image loads and also replaces it if the download
        // fails.
        imageRequest.placeholder(R.drawable.hortensiaback);
        imageRequest.error(R.drawable.hortensiaback);
        // Loads asynchronously into the Ken Burns view; the null callback means no success or
        // error hook runs.
        imageRequest.into(((KenBurnsView) findCachedViewById(ViewIds.ken_burns_view)), null);

        ((ImageView) findCachedViewById(ViewIds.email_about)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thanks_about));
        ((ImageView) findCachedViewById(ViewIds.more_about)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.more_about));

        ((RelativeLayout) findCachedViewById(ViewIds.facebook_about)).setOnClickListener(new AboutClickListener(0, this));
        ((ImageView) findCachedViewById(ViewIds.email_about)).setOnClickListener(new AboutClickListener(1, this));

        ((ImageView) findCachedViewById(ViewIds.more_about)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A new MenuSheetView is built on every tap, titled with the settings_more string;
                // its listener handles whichever item is chosen.
                MenuSheetView bottomSheetMenu = new MenuSheetView(AboutActivity.this, MenuSheetView.MenuType.LIST, AboutActivity.this.getString(R.string.settings_more), new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem itemChosen) {
                        // The sheet is looked up again when an item is clicked; a null result
                        // throws NullPointerException.
                        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) AboutActivity.this.findCachedViewById(ViewIds.bottomsheet);
                        if (bottomSheetLayout == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // Dismisses the sheet first so it is not left showing over whatever the
                        // chosen item opens.
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(itemChosen, "itemChosen");
                        // Ids that match no case fall through to the final return true, as the
                        // mail and purchase cases do after break, so every click is reported as
                        // handled.
                        switch (itemChosen.getItemId()) {
                            case R.id.help_translate:
                                Activity mContext = AboutActivity.this;
                                Uri translationsUri = Uri.parse("https://code.example/translations");
                                mContext.startActivity(new Intent("android.intent.action.VIEW", translationsUri));
                                return true;
                            case R.id.license:
                                // The license page opens through AppHelper; a null helper throws
                                // NullPointerException instead.
                                AppHelper appHelper = AboutActivity.this.appHelper;
                                if (appHelper != null) {
                                    appHelper.openUrl("https://developer.example/open_source.html");
                                    return true;
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            case R.id.mail:
                                // A mailto URI lets ACTION_SENDTO offer only email apps. The
                                // subject is the app name, and the body starts with two line
                                // breaks above the AppInfo description.
                                Uri mailUri = Uri.fromParts("mailto", "feedback@developer.example", null);
                                Intent intent = new Intent("android.intent.action.SENDTO", mailUri);
                                intent.putExtra("android.intent.extra.SUBJECT", AboutActivity.this.getString(R.string.maki_name));
                                intent.putExtra("android.intent.extra.TEXT", "\n\n" + AppInfo.INSTANCE.describe(AboutActivity.this));
                                Activity mailActivity = AboutActivity.this;
                                // The chooser, titled with choose_email_client, makes the user
                                // pick a client on each send.
                                mailActivity.startActivity(Intent.createChooser(intent, mailActivity.getString(R.string.choose_email_client)));
                                break;
                            case R.id.purchase_problems:
                                Activity restoreActivity = AboutActivity.this;
                                restoreActivity.startActivity(new Intent(restoreActivity, RestoreActivity.class));
                                break;
                            case R.id.ratemaki:
                                Activity rateActivity = AboutActivity.this;
                                // The store link is built from the fixed package id
                                // "com.peldevia.maki".
                                StringBuilder sb = new StringBuilder("https://play.google.com/store/apps/details?id=");
                                if (AboutActivity.this != null) {
                                    Uri storeUri = Uri.parse(sb.append("com.peldevia.maki").toString());
                                    rateActivity.startActivity(new Intent("android.intent.action.VIEW", storeUri));
                                    return true;
                                }
                                Intrinsics.throwParameterIsNullException("mContext");
                                throw null;
                        }
                        return true;
                    }
                });
                // Items come from list_about, and updateMenu runs after inflating so the sheet's
                // list holds them.
                bottomSheetMenu.inflateMenu(R.menu.list_about);
                bottomSheetMenu.updateMenu();
                AppTheme theme = AboutActivity.this.theme;
                // DarkBlue and MaterialDark get the dark background, Amoled or a true result from
                // h.t.v.f gets black, and every other theme gets white. h.t.v.f is called only
                // when the theme is neither of the first two.
                if (theme == AppTheme.DarkBlue || theme == AppTheme.MaterialDark) {
                    bottomSheetMenu.setBackgroundColor(ContextCompat.getColor(AboutActivity.this, R.color.main_dark_background));
                } else if (theme == AppTheme.Amoled || h.t.v.f(AboutActivity.this)) {
                    bottomSheetMenu.setBackgroundColor(ContextCompat.getColor(AboutActivity.this, R.color.black));
                } else {
                    bottomSheetMenu.setBackgroundColor(ContextCompat.getColor(AboutActivity.this, R.color.white));
                }
                BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) AboutActivity.this.findCachedViewById(ViewIds.bottomsheet);
                if (bottomSheetLayout == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                bottomSheetLayout.showWithSheetView(bottomSheetMenu);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open sheet is closed first, so leaving the screen then takes a second press. A
        // missing bottomsheet view throws NullPointerException.
        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findCachedViewById(ViewIds.bottomsheet);
        if (bottomSheetLayout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the cached view for id i and calls findViewById only on a miss. A null result is
     * stored too, but get then reads it as a miss, so later calls for that id search the view
     * hierarchy again.
     */
    public View findCachedViewById(int i) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View) this.views.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.views.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
