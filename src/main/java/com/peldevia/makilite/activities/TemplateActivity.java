/*
 * Shows one web page in the webView inherited from BaseWebViewActivity and adds a toolbar overflow
 * sheet for acting on whatever page is current. The page comes from the "LINK" intent extra,
 * passed through ActivityHelper.normalizeLink. onCreate must run first, since it sets bottomSheet
 * and link, which the back handling and the sheet listener read. The sheet listener blocks, pins,
 * shares, opens externally or makes a home-screen shortcut from webView's current title, URL and
 * favicon. On API 26 and up the shortcut is built in place; below that a ShareDialog is shown, and
 * onShortcutConfirmed, the ShareDialog.Listener callback, builds one from the name field of the
 * dialog it receives.
 */
package com.peldevia.makilite.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import b.a.k.w;
import b.g.f.b.a_2;

import app.maki.common.models.BlockedItem;
import app.maki.common.models.FavoriteItem;
import app.maki.common.utils.ActivityHelper;
import app.maki.common.utils.BlockedPages;
import app.maki.common.utils.ShareDialog;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;

import e.a.a.d_2;

import java.util.ArrayList;
import java.util.Objects;

public class TemplateActivity extends BaseWebViewActivity implements ShareDialog.Listener
{
    /**
     * Normalized starting URL; onBackPressed stops stepping back through history once the current
     * URL equals it.
     */
    public String link;

    /**
     * Holds the overflow menu sheet; onBackPressed and every sheet entry first check
     * bottomSheet.e() and call bottomSheet.b() when it returns true.
     */
    public BottomSheetLayout bottomSheet;

    @Override
    public void onBackPressed()
    {
        // When webView has no URL yet the whole body is skipped, so the back press does nothing,
        // not even closing the activity.
        if (webView.getUrl() != null)
        {
            // The sheet check comes first, so a back press while bottomSheet.e() is true only
            // calls bottomSheet.b() and never navigates.
            if(bottomSheet.e()) {
                bottomSheet.b();
            } else {
            /*
                for marketplace page
             */
                if (webView.getUrl().contains("marketplace"))
                {
                    // Any URL containing "marketplace" ends the activity at once, without walking
                    // back through its history.
                    finish();
                    return;
                }

                // Steps back only while history exists, the page is not the starting link and the
                // URL lacks "_rdr"; otherwise the default handling runs. Example: opened on link
                // A, the user follows a link to B; back on B returns to A, and back on A, whose
                // URL equals link, falls through to super.onBackPressed().
                if (link != null && webView.canGoBack() && !webView.getUrl().equals(link) && !webView.getUrl().contains("_rdr"))
                    webView.goBack();
                else
                    super.onBackPressed();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both views come from the base class; the null guard skips setup when either is missing,
        // and the setup repeats on every start.
        if (webView != null && swipeRefresh != null) {
            linkOpener.setupSwipeRefresh(webView, swipeRefresh, true);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_template;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomSheet = findViewById(R.id.bottomsheet);

        // getStringExtra returns null when no "LINK" extra was sent, so what normalizeLink makes
        // of null decides what loadUrl receives.
        link = ActivityHelper.normalizeLink(getIntent().getStringExtra("LINK"));
        // Any exception from loading is printed and swallowed, so the activity still opens, with
        // no page loaded.
        try {
            webView.loadUrl(link);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates options menu on toolbar
     * @param menu Options menu
     * @return True
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return true;
    }

    /**
     * Handles events on the toolbar items
     * @param item Toolbar item
     * @return True if tapped
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.maki_overflow:
                // The sheet is rebuilt on each overflow tap from R.menu.list_sheet; the lambda
                // below handles whichever entry is picked.
                c.g.a.d.a_2 menuSheetView =
                        linkOpener.createMenuSheet(R.menu.list_sheet, c.g.a.d.a_2.c_2.LIST, getString(R.string.settings_more), menuItem -> {
                                if (bottomSheet.e()) {
                                    bottomSheet.b();
                                }

                                switch (menuItem.getItemId()) {
                                    case R.id.add_to_blocked:
                                        // With a default of true, the upgrade screen opens unless
                                        // "maki_plus" has been stored as false; only then is the
                                        // page blocked.
                                        if (preferences.getBoolean("maki_plus", true)) {
                                            startActivity(new Intent(TemplateActivity.this, PlusActivity.class));
                                        } else {
                                            BlockedItem blockedItem = new BlockedItem(webView.getTitle(), webView.getUrl());
                                            // The whole stored list is loaded, appended to and
                                            // written back; there is no duplicate check, so
                                            // blocking the same page twice stores two entries.
                                            ArrayList<BlockedItem> list = BlockedPages.load(TemplateActivity.this);
                                            list.add(blockedItem);
                                            BlockedPages.save(list, TemplateActivity.this);
                                            d_2.c(getBaseContext(), getString(R.string.locked), Toast.LENGTH_SHORT, true).show();
                                        }
                                        break;
                                    case R.id.favorites:
                                        FavoriteItem favoriteItem = new FavoriteItem();
                                        favoriteItem.title = webView.getTitle();
                                        favoriteItem.url = webView.getUrl();

                                        // Pins follow the same load, append and save pattern under
                                        // the "simple_pins" key, also without a duplicate check.
                                        ArrayList<FavoriteItem> list = BlockedPages.loadList(TemplateActivity.this, "simple_pins");
                                        list.add(favoriteItem);
                                        BlockedPages.saveList(list, TemplateActivity.this, "simple_pins");
                                        d_2.c(getBaseContext(), getString(R.string.added), Toast.LENGTH_SHORT, true).show();
                                        return true;
                                    case R.id.share:
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)));
                                        return true;
                                    case R.id.open_in:
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(webView.getUrl()));
                                        startActivity(intent);
                                        return true;
                                    case R.id.shortcut:
                                        // Below API 26 no shortcut is built here; ShareDialog
                                        // receives the favicon and title instead.
                                        if (Build.VERSION.SDK_INT < 26) {
                                            ShareDialog shareDialog = new ShareDialog();
                                            shareDialog.setFavicon(webView.getFavicon(), webView.getTitle()).a(j(), getString(R.string.addHome));
                                        } else {
                                            Intent s = new Intent(TemplateActivity.this, SocialsOpenActivity.class);
                                            s.setAction(Intent.ACTION_VIEW);
                                            s.setData(Uri.parse(webView.getUrl()));
                                            String title = TextUtils.isEmpty(webView.getTitle()) ? webView.getUrl() : webView.getTitle();

                                            a_2 builder = new a_2();
                                            builder.a = TemplateActivity.this;
                                            builder.b = title;
                                            builder.e = title;
                                            // The icon is set only when the page has a favicon.
                                            if (webView.getFavicon() != null) {
                                                builder.h = IconCompat.a(webView.getFavicon());
                                            }
                                            builder.c = new Intent[] {s};

                                            // A page whose title is null or empty is labelled with
                                            // its URL instead.
                                            if (TextUtils.isEmpty(builder.e)) {
                                                // Reached only when both the title and the URL are
                                                // null or empty; the exception is not caught inside
                                                // this listener.
                                                throw new IllegalArgumentException("Shortcut must have a non-empty label");
                                            } else if (builder.c == null || builder.c.length == 0) {
                                                throw new IllegalArgumentException("Shortcut must have an intent");
                                            }
                                            a.a.a.a.a_2.a(TemplateActivity.this, builder, null);
                                        }
                                        return true;
                                    default:
                                        // Entries with no case of their own only repeat the sheet
                                        // check done at the top of the lambda.
                                        if (bottomSheet.e()) {
                                            bottomSheet.b();
                                        }
                                        break;
                                }
                                return true;
                        });

                bottomSheet.a(menuSheetView);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onShortcutConfirmed(w dialog) {
        // requireNonNull throws NullPointerException when dialog.e0 is null, before any shortcut
        // work starts.
        EditText name = Objects.requireNonNull(dialog.e0).findViewById(R.id.shortcut_name_edittext);

        Intent s = new Intent(TemplateActivity.this, SocialsOpenActivity.class);
        s.setAction(Intent.ACTION_VIEW);
        s.setData(Uri.parse(webView.getUrl()));
        // Unlike the in-place path, builder.b gets the raw page title with no URL fallback, while
        // builder.e comes from the typed name.
        String title = webView.getTitle();

        a_2 builder = new a_2();
        builder.a = TemplateActivity.this;
        builder.b = title;
        // An empty name field makes the check below return early, so no shortcut is created.
        builder.e = name.getText().toString();
        // The favicon goes through linkOpener.createShortcutIcon before IconCompat.a, whereas the
        // API 26 path hands the favicon straight to IconCompat.a and only when it is non-null.
        builder.h = IconCompat.a(linkOpener.createShortcutIcon(webView.getFavicon()));
        builder.c = new Intent[] {s};

        if (TextUtils.isEmpty(builder.e)) {
            return;
        } else if (builder.c == null || builder.c.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }
        a.a.a.a.a_2.a(TemplateActivity.this, builder, null);
    }
}
