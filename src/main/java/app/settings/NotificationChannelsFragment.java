package app.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.common.AppUtils;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.KeywordsActivity;
import com.peldevia.makibase.preferences.QuietHoursActivity;

import java.util.Objects;

/**
 * Notification options with two extra entries that create a channel and open its system settings
 * on Android O and later.
 */
@SuppressLint({"UseRequireInsteadOfGet"})
public class NotificationChannelsFragment extends h.t.f implements Preference.d {

    // Preferences
    public SwitchPreference chatHeadsPref;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    public SharedPreferences prefs;
    // Set after returning from the overlay permission screen
    public boolean overlayGranted = false;

    @Override
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.notifications_settings);
        // Without an activity nothing is bound and prefs stays null. r0 checks for that.
        if (s() != null) {

            prefs = h.t.j_2.a(s());

            Preference blacklistPref = j("BlackList");
            Objects.requireNonNull(blacklistPref);
            ((Preference) blacklistPref).g = this;

            Preference quiet = j("quiet_hours");
            Objects.requireNonNull(quiet);
            ((Preference) quiet).g = this;


            chatHeadsPref = (SwitchPreference) j("chatheads");
            Objects.requireNonNull(chatHeadsPref);
            ((SwitchPreference) chatHeadsPref).g = this;


            Preference channelMessage = j("messages_notifications_channel");
            Objects.requireNonNull(channelMessage);
            ((Preference) channelMessage).g = this;

            Preference channelNotif = j("facebook_notifications_channel");
            Objects.requireNonNull(channelNotif);
            ((Preference) channelNotif).g = this;



            // Registered here and unregistered in s0.
            prefsListener = new NotificationChannelsChangeListener(this);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }



    @Override
    public void U(int requestCode, int resultCode, Intent data) {
        // Any result for request 1000 sets the flag, whatever resultCode is. Other codes are
        // ignored.
        if (1000 == requestCode) {
            overlayGranted = true;
        }
    }



    @Override
    public boolean h(Preference preference) {
        switch (preference.m) {
            case "BlackList": {
                Intent intent = new Intent(s(), KeywordsActivity.class);
                intent.putExtra("inputPreference","blacklist_notifications_keywords");
                intent.putExtra("title", L(R.string.blacklist_title));
                N0(intent);
                return true;
            }
            case "quiet_hours": {
                Intent i=new Intent(s(), QuietHoursActivity.class);
                N0(i);
                return false;
            }
            case "facebook_notifications_channel": {
                // Notification channels exist only from Android O (API 26). Earlier versions
                // return here without doing anything.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }

                Context context = x();
                Objects.requireNonNull(context);
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                h.m.b.e activity = s();
                Objects.requireNonNull(activity);
                String channel_id = AppUtils.packageName(activity)+".notif.facebook";
                // The channel is created from the current vibrate_notif and led_notif values just
                // before its settings open.
                createChannel(manager, channel_id, L(R.string.facebook_notifications), "vibrate_notif", "led_notif");
                // The channel id in this extra must equal channel_id above, or the settings screen
                // targets a channel that was never created.
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.packageName(s()))
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, AppUtils.packageName(s())+".notif.facebook");
                N0(intent);
                return false;
            }
            case "messages_notifications_channel": {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }

                Context context = x();
                Objects.requireNonNull(context);
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                h.m.b.e activity = s();
                Objects.requireNonNull(activity);
                String channel_id = AppUtils.packageName(activity)+".notif.messages";
                // Uses the keys vibrate_msg and led_msj, not the ones used by the entry above.
                createChannel(manager, channel_id, L(R.string.facebook_message), "vibrate_msg", "led_msj");
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.packageName(s()))
                        .putExtra(Settings.EXTRA_CHANNEL_ID, AppUtils.packageName(s())+".notif.messages");
                N0(intent);
                return false;
            }
            default:
                return false;
        }
    }





    @Override
    public void s0(){
        E = true;
        h.t.j_2 preferenceManager = W;
        preferenceManager.i = null;
        preferenceManager.j = null;
        // If Q0 ran without an activity, prefs is null and this call throws.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }





    // Creates a high-importance channel that shows a badge. Vibration and lights follow the two
    // preference keys, and both default to false.
    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(NotificationManager notificationManager, String channelID, String channelName,
                               String vibrate, String lights)
    {
        NotificationChannel channeMessages = new NotificationChannel(channelID,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channeMessages.setShowBadge(true);
        channeMessages.enableVibration(prefs.getBoolean(vibrate, false));
        channeMessages.enableLights(prefs.getBoolean(lights,false));
        // Pattern {500, 500, 500, 500}: wait 500 ms, vibrate 500 ms, then the same again, for 2 s
        // in total.
        if(prefs.getBoolean(vibrate , false)){
            channeMessages.setVibrationPattern(new long[]{500, 500, 500, 500});
        }
        if( prefs.getBoolean(lights,false)){
            channeMessages.setLightColor(Color.BLUE);
        }
        notificationManager.createNotificationChannel(channeMessages);
    }


    @Override
    public void r0(){
        super.r0();
        if (prefs!=null)
            prefs.edit().putBoolean("apply_changes",true).apply();
    }

}
