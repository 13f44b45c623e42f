/*
 * Shows notification settings on the androidx preference screen. The keyword blacklist and quiet
 * hours entries open their own activities. The two channel entries create an Android 8+
 * notification channel from the current vibrate and LED preferences and then open its system
 * settings page. The fragment holds the chatHeadsPref, prefs and overlayGranted state that
 * NotificationChannelsChangeListener reads and writes. The listener is registered in
 * onCreatePreferences and in every onStart, and unregistered in onStop.
 */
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

@SuppressLint({"UseRequireInsteadOfGet"})
public class NotificationChannelsFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    // Preferences
    public SwitchPreference chatHeadsPref;
    // Holds the NotificationChannelsChangeListener instance. The same object has to be passed to
    // both register and unregister.
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    // Shared with the change listener and with createChannel, which reads the vibrate and LED
    // flags from it.
    public SharedPreferences prefs;
    // Set after returning from the overlay permission screen
    public boolean overlayGranted = false;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.notifications_settings);
        // Without an activity nothing is bound and prefs stays null. onStart checks for that.
        if (getActivity() != null) {

            // Set only here. createChannel and onStop use it without a null check.
            prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

            Preference blacklistPref = findPreference("BlackList");
            Objects.requireNonNull(blacklistPref);
            ((Preference) blacklistPref).setOnPreferenceClickListener(this);

            Preference quiet = findPreference("quiet_hours");
            Objects.requireNonNull(quiet);
            ((Preference) quiet).setOnPreferenceClickListener(this);


            // Kept in a field so the change listener can uncheck it after sending the user to the
            // overlay permission screen.
            chatHeadsPref = (SwitchPreference) findPreference("chatheads");
            Objects.requireNonNull(chatHeadsPref);
            ((SwitchPreference) chatHeadsPref).setOnPreferenceClickListener(this);


            Preference channelMessage = findPreference("messages_notifications_channel");
            Objects.requireNonNull(channelMessage);
            ((Preference) channelMessage).setOnPreferenceClickListener(this);

            Preference channelNotif = findPreference("facebook_notifications_channel");
            Objects.requireNonNull(channelNotif);
            ((Preference) channelNotif).setOnPreferenceClickListener(this);



            // Registered here and on every start; unregistered in onStop.
            prefsListener = new NotificationChannelsChangeListener(this);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 sets the flag from the current overlay permission. Other codes are
        // ignored.
        if (1000 == requestCode) {
            // Below Android 6 overlays need no runtime grant, so the flag becomes true there.
            // Otherwise it follows Settings.canDrawOverlays.
            overlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity());
        }
    }



    @Override
    public boolean onPreferenceClick(Preference preference) {
        // chatheads is also given this click listener but has no case here, so its taps fall
        // through to default and return false.
        switch (preference.getKey()) {
            case "BlackList": {
                Intent intent = new Intent(getActivity(), KeywordsActivity.class);
                intent.putExtra("inputPreference","blacklist_notifications_keywords");
                intent.putExtra("title", getString(R.string.blacklist_title));
                startActivity(intent);
                return true;
            }
            case "quiet_hours": {
                Intent i=new Intent(getActivity(), QuietHoursActivity.class);
                startActivity(i);
                // The activity is started, but the tap is still reported as not handled.
                return false;
            }
            case "facebook_notifications_channel": {
                // Notification channels exist only from Android 8 (API 26), so on older versions
                // the tap does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }

                Context context = getContext();
                Objects.requireNonNull(context);
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                androidx.fragment.app.FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                // The channel id is the app package plus .notif.facebook, for example
                // x.y.notif.facebook. The settings intent below builds the same id again.
                String channel_id = AppUtils.getAppPackage(activity)+".notif.facebook";
                // Reads the vibrate_notif and led_notif preferences into the channel before its
                // settings page is opened.
                createChannel(manager, channel_id, getString(R.string.facebook_notifications), "vibrate_notif", "led_notif");
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackage(getActivity()))
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, AppUtils.getAppPackage(getActivity())+".notif.facebook");
                startActivity(intent);
                // Returns false after opening the settings page, as the quiet_hours case does.
                return false;
            }
            case "messages_notifications_channel": {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }

                Context context = getContext();
                Objects.requireNonNull(context);
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                androidx.fragment.app.FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                String channel_id = AppUtils.getAppPackage(activity)+".notif.messages";
                // Same flow as the Facebook case, using the messages id and the vibrate_msg and
                // led_msj keys.
                createChannel(manager, channel_id, getString(R.string.facebook_message), "vibrate_msg", "led_msj");
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackage(getActivity()))
                        .putExtra(Settings.EXTRA_CHANNEL_ID, AppUtils.getAppPackage(getActivity())+".notif.messages");
                startActivity(intent);
                return false;
            }
            default:
                return false;
        }
    }





    @Override
    public void onStop(){
        super.onStop();
        // If onCreatePreferences ran without an activity, prefs is null and this call throws.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }





    // Builds a high-importance channel with a badge. Vibration and lights follow the boolean
    // preferences named by the vibrate and lights keys, and both are off when unset. Example:
    // vibrate true and lights false give vibration on with the 500 ms pattern and lights off.
    // prefs must already be set by onCreatePreferences.
    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(NotificationManager notificationManager, String channelID, String channelName,
                               String vibrate, String lights)
    {
        NotificationChannel channeMessages = new NotificationChannel(channelID,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channeMessages.setShowBadge(true);
        channeMessages.enableVibration(prefs.getBoolean(vibrate, false));
        channeMessages.enableLights(prefs.getBoolean(lights,false));
        if(prefs.getBoolean(vibrate , false)){
            // The pattern alternates off and on durations in milliseconds, starting with a wait:
            // wait 500, vibrate 500, wait 500, vibrate 500.
            channeMessages.setVibrationPattern(new long[]{500, 500, 500, 500});
        }
        if( prefs.getBoolean(lights,false)){
            channeMessages.setLightColor(Color.BLUE);
        }
        notificationManager.createNotificationChannel(channeMessages);
    }


    @Override
    public void onStart(){
        super.onStart();
        // prefs stays null when onCreatePreferences had no activity, and both steps are skipped in
        // that case.
        if (prefs!=null)
            prefs.edit().putBoolean("apply_changes",true).apply();
        if (prefs!=null)
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

}
