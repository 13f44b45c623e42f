/*
 * Shows a donation screen with a header image and one buy button. onCreate reads the theme
 * preference into the three boolean flags, creates billingClient with this activity as its
 * handler, and wires the button. When the billing library reports it is ready through
 * onBillingInitialized, billingReady flips and the button is wired again, so clicks start a
 * purchase of donationSku. A completed purchase comes back through onProductPurchased, which shows
 * a themed thank-you dialog whose button closes the activity. Until billing is ready, a click
 * opens a contact dialog instead.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.browser.support.WebThemeInjector;
import app.social.core.dialogs.DialogBuilder;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.peldevia.maki.R;
import com.peldevia.makilite.utils.ActivityHelper;

import java.util.Objects;

/**
 * Donation screen. The buy button starts a purchase of donationSku through billingClient, and
 * onProductPurchased answers with a thank-you dialog.
 */
public class DonationActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Static, so every instance shares it; onCreate overwrites this initial value before the
     * button can use it.
     */
    public static String donationSku = "com.example.app.mdonation";
    /**
     * Created in onCreate and released in onDestroy; onActivityResult and the purchase path of the
     * click listener both use it, so neither may run before onCreate.
     */
    public BillingProcessor billingClient;
    /**
     * Set once in onCreate from themes_preference; isDarkTheme and isDarkDialog both test for the
     * same value.
     */
    public boolean isBlueGreyDark;
    public boolean isDarkDialog;
    public boolean isDarkTheme;
    public SharedPreferences prefs;
    /**
     * The click listener reads this at click time, so a listener set before initialization still
     * starts purchases once this is true.
     */
    public boolean billingReady = false;

    @Override
    public void onBillingError(int i, Throwable th) {
    }

    @Override
    public void onProductPurchased(String str, TransactionDetails purchaseInfo) {
        // The same three-way colour choice appears in setupBuyButton, so a palette change has to
        // be made in both places.
        DialogBuilder builder = new DialogBuilder(this);
        // The dark themes, or auto_night inside its night hours, use the drawer_back palette.
        // Otherwise isDarkDialog picks white or main_dark_background.
        if (isDarkTheme || isBlueGreyDark || (prefs.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this))) {
            builder.setBackgroundColorRes(R.color.drawer_back);
            builder.setTopColorRes(R.color.drawer_back);
            builder.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (!isDarkDialog) {
            builder.setBackgroundColorRes(R.color.white);
            builder.setTopColorRes(R.color.white);
            builder.setButtonsColor(WebThemeInjector.getPrimaryColor(this));
        } else {
            builder.setBackgroundColorRes(R.color.main_dark_background);
            builder.setTopColorRes(R.color.main_dark_background);
            builder.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        builder.setIcon(R.drawable.love_donation);
        builder.setTitle(R.string.thanks_support);
        builder.setMessage(R.string.thanks_more);
        // Confirming the dialog also finishes the activity, which returns the user to the screen
        // that opened it.
        builder.setPositiveButton(R.string.ok, view -> finish());
        builder.show();
    }

    @Override
    public void onBillingInitialized() {
        // Nothing resets it.
        billingReady = true;
        setupBuyButton();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // The billing library sees the result first, since a purchase flow returns here; only
        // results it does not claim reach the default handling.
        if (!billingClient.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so the window and views are built with it.
        WebThemeInjector.applyTheme(this);
        super.onCreate(bundle);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isDarkTheme = Objects.equals(prefs.getString("themes_preference", "googlebluedark"), "darktheme");
        isBlueGreyDark = Objects.equals(prefs.getString("themes_preference", "googlebluedark"),
                "bluegreydark");
        isDarkDialog = Objects.equals(prefs.getString("themes_preference", "googlebluedark"),
                "darktheme");
        new ActivityHelper(this, prefs).setup(this);
        setContentView(R.layout.activity_donation);
        donationSku = "com.example.app.donation";
        // The license key comes from a string resource, and this activity is passed as the
        // handler, so the library's callbacks arrive in the methods above.
        billingClient = new BillingProcessor(this, getString(R.string.play_billing_license_key), this);
        // keep_screen and nav_color are opt-in preferences that are false by default.
        if (prefs.getBoolean("keep_screen", false)) {
            getWindow().addFlags(128);
        }
        if (prefs.getBoolean("nav_color", false)) {
            getWindow().setNavigationBarColor(WebThemeInjector.getPrimaryColor(this));
        }
        // The header image is fetched fresh each time: NO_CACHE skips reading Picasso's memory
        // cache and NO_STORE skips writing to it, while the same drawable serves as placeholder
        // during loading and on error.
        RequestCreator requestCreator = Picasso.get().load("https://hsto.org/webt/l1/sk/eb/l1skebs4ezslek47n5t8emkuz4k.jpeg");
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        requestCreator.placeholder(R.drawable.hortensiaback);
        requestCreator.error(R.drawable.hortensiaback);
        requestCreator.into((ImageView) findViewById(R.id.ken_burns_view), null);
        // Wired now so the button responds before billing initializes; onBillingInitialized calls
        // this again.
        setupBuyButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billingClient is null only if onCreate stopped before creating it.
        if (billingClient != null) {
            billingClient.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only this item ID is handled here, as back navigation; every other item goes to the
        // default handling.
        if (menuItem.getItemId() == 16908332) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    /**
     * Called from onCreate and again from onBillingInitialized; until billing is ready the button
     * offers the dialog without Google Play.
     */
    public void setupBuyButton() {
        // Each call replaces the previous listener on buyMakiPlus, so the two calls still leave a
        // single listener.
        findViewById(R.id.buyMakiPlus).setOnClickListener(view -> {
            if (billingReady) {
                billingClient.purchase(this, donationSku);
                return;
            }
            // Reached only while billing is not ready; instead of a purchase, the dialog offers
            // contact by mail or opening a page in TemplateActivity.
            DialogBuilder builder = new DialogBuilder(this);
            if (isDarkTheme || isBlueGreyDark || (prefs.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this))) {
                builder.setBackgroundColorRes(R.color.drawer_back);
                builder.setTopColorRes(R.color.drawer_back);
                builder.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else if (!isDarkDialog) {
                builder.setBackgroundColorRes(R.color.white);
                builder.setTopColorRes(R.color.white);
                builder.setButtonsColor(WebThemeInjector.getPrimaryColor(this));
            } else {
                builder.setBackgroundColorRes(R.color.main_dark_background);
                builder.setTopColorRes(R.color.main_dark_background);
                builder.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            builder.setIcon(R.drawable.love_donation);
            builder.setTitle(R.string.maki_plus);
            builder.setMessage(R.string.no_google_play);
            builder.setPositiveButton(R.string.feedback_mail, view1 -> {
                // SENDTO with a mailto URI limits the chooser to apps that handle mail, and the
                // subject reuses the maki_plus title.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@app.example", null));
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.maki_plus));
                startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
            });
            builder.setNeutralButton(R.string.facebook, view1 -> {
                Intent intent = new Intent(this, TemplateActivity.class);
                // The page address is passed to TemplateActivity in the LINK extra.
                intent.putExtra("LINK", "https://m.facebook.com/examplepage/");
                startActivity(intent);
            });
            builder.setNegativeButton(R.string.close, null);
            builder.show();
        });
    }
}
