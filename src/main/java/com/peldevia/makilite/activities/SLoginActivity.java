/*
 * Decides which screen the app opens with, then finishes. onCreate reads the battery percentage
 * and a numeric power-saving threshold, then checks the saved blocked-hour schedules. A match
 * sends the user to BlockedActivity unless the intent carries isUnlock; otherwise an enabled app
 * lock opens MakiPin, whose result under request 11 continues startup, and otherwise
 * startNextActivity runs after a short delay. startNextActivity picks the destination from the
 * first_social preference: SocialsOpenActivity for most sites, and MainActivity for the default
 * site unless power saving applies.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.model.BlockedHours;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.BlockedActivity;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;
import com.peldevia.makibase.pin.MakiPin;

import java.util.Objects;

public class SLoginActivity extends AppCompatActivity {
    /**
     * Battery charge as a percentage from 0 to 100; stays 0 if the battery service is unavailable.
     */
    public int batteryLevel;
    /**
     * Start and end times of the schedule entry that matched, forwarded to BlockedActivity.
     */
    public String blockedEnd;
    public String blockedStart;
    public boolean isBlocked = false;

    public SharedPreferences prefs;
    /**
     * Threshold from auto_power_values; stays 0 when that value is not all digits, as with the
     * default Disabled, and then power saving applies only at a reported 0% battery.
     */
    public int powerSavingLevel;

    public final void openSocial(String url) {
        Intent intent = new Intent(this, SocialsOpenActivity.class);
        intent.setData(Uri.parse("https://" + url));
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the MakiPin check, and any result code continues to the next screen.
        if (requestCode == 11) {
            startNextActivity();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme and navigation bar colour are set before super.onCreate so the window is built
        // with them.
        WebThemeInjector.applyTheme(this);
        getWindow().setNavigationBarColor(WebThemeInjector.getPrimaryColor(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        if (bm != null) {
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryLevel = batLevel;
        }
        String int_is = prefs.getString("auto_power_values", "Disabled");

        // Only a non-empty, purely numeric value sets the power saving threshold
        boolean isnotValue = true;
        // Trace: 15 passes every digit check and is parsed as 15, while Disabled fails on its
        // first letter and leaves the threshold at 0.
        if (!TextUtils.isEmpty(int_is)) {
            isnotValue = false;
            int length = int_is.length();
            int i = 0;
            while (true) {
                if (i < length) {
                    if (!Character.isDigit(int_is.charAt(i))) {
                        isnotValue = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }

        }

        if (!isnotValue) {
            powerSavingLevel = Integer.parseInt(prefs.getString("auto_power_values", "Disabled"));
        }

        // isUnlock skips only the blocked-hours screen; the app lock check below still applies.
        boolean isUnlock = getIntent().getBooleanExtra("isUnlock", false);
        // The first entry for which isTimeInRange(start, end) holds wins, and its times are passed to
        // BlockedActivity.
        for (BlockedHours blockedPage : WebDataStore.loadSchedules(this, "blocked_hours_keywords")) {
            if (WebThemeInjector.isTimeInRange(blockedPage.start, blockedPage.end)) {
                isBlocked = true;
                blockedStart = blockedPage.start;
                blockedEnd = blockedPage.end;
                break;
            }
        }
        if (isBlocked && !isUnlock) {
            Intent intent = new Intent(this, BlockedActivity.class);
            intent.putExtra("startTime", blockedStart);
            intent.putExtra("endTime", blockedEnd);
            startActivity(intent);
            finish();
        } else if (prefs.getBoolean("maki_locker", false)) {
            Intent i = new Intent(this, MakiPin.class);
            i.putExtra("type", 4);
            // Startup waits here for MakiPin's result, and onActivityResult continues from there.
            startActivityForResult(i, 11);
        } else {
            // The splash layout stays on screen for 110 ms before routing.
            new Handler().postDelayed(SLoginActivity.this::startNextActivity, 110);
        }
    }

    public final void startNextActivity() {
        // Each flag compares first_social with one fixed value, so at most one is true; an empty
        // or unknown value leaves all of them false.
        boolean facebookFirst = Objects.equals(prefs.getString("first_social", ""), "facebook_first");
        boolean twitterFirst = prefs.getString("first_social", "").equals("twitter_first");
        boolean instagramFirst = prefs.getString("first_social", "").equals("instagram_first");
        boolean googleFirst = prefs.getString("first_social", "").equals("google_first");
        boolean tumblrFirst = prefs.getString("first_social", "").equals("tumblr_first");
        boolean redditFirst = prefs.getString("first_social", "").equals("reddit_first");
        boolean vkFirst = prefs.getString("first_social", "").equals("vk_first");
        boolean pinterestFirst = prefs.getString("first_social", "").equals("pinterest_first");
        boolean telegramFirst = prefs.getString("first_social", "").equals("telegram_first");
        boolean linkedinFirst = prefs.getString("first_social", "").equals("linkedin_first");
        boolean lastFirst = prefs.getString("first_social", "").equals("last_social_first");

        Intent intent;

        // While first_time_launch is true, which is its default, every launch goes to MainActivity
        // regardless of first_social.
        if (prefs.getBoolean("first_time_launch", true)) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (lastFirst) {
            // Reopens the site named in last_used_social_media; a value that matches no case
            // starts nothing and leaves this activity open.
            switch (Objects.requireNonNull(prefs.getString("last_used_social_media", "facebook"))) {
                case "facebook":
                    // With power_saving on and the battery at or below powerSavingLevel, the
                    // lighter SocialsOpenActivity opens instead, e.g. threshold 20 with battery 15.
                    if (prefs.getBoolean("power_saving", false) && powerSavingLevel >= batteryLevel) {
                        intent = new Intent(this, SocialsOpenActivity.class);
                        intent.setData(Uri.parse("https://m.facebook.com"));
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;
                case "twitter":
                    openSocial("mobile.twitter.com");
                    break;
                case "instagram":
                    openSocial("instagram.com");
                    break;
                // Opens the same screen as the default site and rewrites first_social, so later
                // launches take the facebookFirst branch instead of the last-used one.
                case "google":
                    if (prefs.getBoolean("power_saving", false) && powerSavingLevel >= batteryLevel) {
                        intent = new Intent(this, SocialsOpenActivity.class);
                        intent.setData(Uri.parse("https://m.facebook.com"));
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    prefs.edit().putString("first_social", "facebook_first").apply();
                    break;
                case "tumblr":
                    openSocial("tumblr.com");
                    break;
                case "reddit":
                    openSocial("reddit.com");
                    break;
                case "vk":
                    openSocial("vk.com");
                    break;
                case "telegram":
                    openSocial("web.telegram.org");
                    break;
                case "pinterest":
                    openSocial("pinterest.com");
                    break;
                case "linkedin":
                    openSocial("www.linkedin.com");
                    break;
            }
        } else if (facebookFirst) {
            // Same rule as above; for example, with power_saving on, a threshold of 20 and a
            // battery of 25, 20 >= 25 fails and MainActivity opens.
            if (prefs.getBoolean("power_saving", false) && powerSavingLevel >= batteryLevel) {
                intent = new Intent(this, SocialsOpenActivity.class);
                intent.setData(Uri.parse("https://m.facebook.com"));
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        } else if (twitterFirst) {
            openSocial("mobile.twitter.com");
        } else if (instagramFirst) {
            openSocial("instagram.com");
        } else if (googleFirst) {
            if (prefs.getBoolean("power_saving", false) && powerSavingLevel >= batteryLevel) {
                intent = new Intent(this, SocialsOpenActivity.class);
                intent.setData(Uri.parse("https://m.facebook.com"));
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
            // As in the last-used case, first_social is rewritten so later launches take the
            // facebookFirst branch.
            prefs.edit().putString("first_social", "facebook_first").apply();
        } else if (tumblrFirst) {
            openSocial("tumblr.com");
        } else if (redditFirst) {
            openSocial("reddit.com");
        } else if (vkFirst) {
            openSocial("vk.com");
        } else if (telegramFirst) {
            openSocial("web.telegram.org");
        } else if (pinterestFirst) {
            openSocial("pinterest.com");
        } else if (linkedinFirst) {
            // If first_social matches no branch, no activity is started and the splash stays open.
            openSocial("www.linkedin.com");
        }

    }
}
