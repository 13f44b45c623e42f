package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import b.a.k.l;
import b.t.w;

import c.b.a.a.a_2;
import c.c.a.a.a.c_2;
import c.c.a.a.a.g_2;
import c.l.a.q;
import c.l.a.u;
import c.l.a.y;

import com.peldevia.maki.R;
import com.peldevia.makilite.dialogs.AlertDialogBuilder;
import com.peldevia.makilite.utils.ActivityHelper;

import java.util.Objects;

/**
 * Donation screen. The buy button starts a purchase of donationSku through billingClient, and
 * a(String, g_2) answers with a thank-you dialog.
 */
public class DonationActivity extends l implements c_2.c_3 {

    /**
     * This field is static, so every instance shares it. onCreate overwrites it each time, so this
     * initializer only applies before the first onCreate.
     */
    public static String donationSku = "com.example.app.mdonation";
    public c_2 billingClient;
    public boolean isBlueGreyDark;
    public boolean isDarkDialog;
    public boolean isDarkTheme;
    public SharedPreferences prefs;
    public boolean billingReady = false;

    @Override
    public void a(int i, Throwable th) {
    }

    @Override
    public void a(String str, g_2 purchaseInfo) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // The dark themes, or auto_night when w.j also holds, use the drawer_back palette.
        // Otherwise isDarkDialog picks white or main_dark_background.
        if (isDarkTheme || isBlueGreyDark || (prefs.getBoolean("auto_night", false) && w.j(this))) {
            a_2.a(builder, R.color.drawer_back, R.color.drawer_back, R.color.colorPrimary);
        } else if (!isDarkDialog) {
            builder.setBackgroundColor(R.color.white);
            builder.setHeaderColor(R.color.white);
            builder.setAccentColor(w.c(this));
        } else {
            a_2.a(builder, R.color.main_dark_background, R.color.main_dark_background, R.color.colorPrimary);
        }
        builder.setIcon(R.drawable.love_donation);
        builder.setTitle(R.string.thanks_support);
        builder.setMessage(R.string.thanks_more);
        // OK closes the screen, so the thank-you dialog ends the donation flow.
        builder.setPositiveButton(R.string.ok, view -> finish());
        builder.show();
    }

    @Override
    public void e() {
        // This is set before the listener is attached, so a click never sees it false. Nothing
        // resets it.
        billingReady = true;
        setupBuyButton();
    }

    @Override
    public void g() {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // The billing client sees the result first. Only results it does not handle reach the
        // superclass.
        if (!billingClient.a(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        w.l(this);
        super.onCreate(bundle);
        prefs = b.q.a_2.a(this);
        isDarkTheme = Objects.equals(prefs.getString("themes_preference", "googlebluedark"), "darktheme");
        isBlueGreyDark = Objects.equals(prefs.getString("themes_preference", "googlebluedark"),
                "bluegreydark");
        isDarkDialog = Objects.equals(prefs.getString("themes_preference", "googlebluedark"),
                "darktheme");
        new ActivityHelper(this, prefs).setup(this);
        setContentView(R.layout.activity_donation);
        donationSku = "com.example.app.donation";
        billingClient = new c_2(this, getString(R.string.play_billing_license_key), this);
        if (prefs.getBoolean("keep_screen", false)) {
            // 128 is the window flag that keeps the screen on while this screen is visible.
            getWindow().addFlags(128);
        }
        if (prefs.getBoolean("nav_color", false)) {
            getWindow().setNavigationBarColor(w.c(this));
        }
        y requestCreator = u.a().a("https://hsto.org/webt/l1/sk/eb/l1skebs4ezslek47n5t8emkuz4k.jpeg");
        requestCreator.a(q.NO_CACHE, q.NO_STORE);
        requestCreator.b(R.drawable.hortensiaback);
        requestCreator.a(R.drawable.hortensiaback);
        requestCreator.a((ImageView) findViewById(R.id.ken_burns_view), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billingClient is null if onCreate stopped before creating it.
        if (billingClient != null) {
            billingClient.e();
        }
        c.j.a.c_2.b(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, so the toolbar up arrow acts as Back.
        if (menuItem.getItemId() == 16908332) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        c.j.a.c_2.c(this);
    }

    /**
     * This is only called from e(), so the buy button has no click handler until that callback
     * runs.
     */
    public void setupBuyButton() {
        findViewById(R.id.buyMakiPlus).setOnClickListener(view -> {
            if (billingReady) {
                billingClient.a(this, donationSku);
                return;
            }
            // When billing is not ready, the dialog offers mail or the page link instead of a
            // purchase.
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            if (isDarkTheme || isBlueGreyDark || (prefs.getBoolean("auto_night", false) && w.j(this))) {
                a_2.a(builder, R.color.drawer_back, R.color.drawer_back, R.color.colorPrimary);
            } else if (!isDarkDialog) {
                builder.setBackgroundColor(R.color.white);
                builder.setHeaderColor(R.color.white);
                builder.setAccentColor(w.c(this));
            } else {
                a_2.a(builder, R.color.main_dark_background, R.color.main_dark_background, R.color.colorPrimary);
            }
            builder.setIcon(R.drawable.love_donation);
            builder.setTitle(R.string.maki_plus);
            builder.setMessage(R.string.no_google_play);
            builder.setPositiveButton(R.string.feedback_mail, view1 -> {
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@app.example", null));
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.maki_plus));
                startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
            });
            builder.setNeutralButton(R.string.facebook, view1 -> {
                Intent intent = new Intent(this, TemplateActivity.class);
                intent.putExtra("LINK", "https://m.facebook.com/examplepage/");
                startActivity(intent);
            });
            builder.setNegativeButton(R.string.close, null);
            builder.show();
        });
    }
}
