/*
 * Shows notification settings on the framework PreferenceFragment. It sets up the screen in
 * onCreate, opens the keyword blacklist and quiet hours activities on tap, and before Android 8
 * fills the two ringtone summaries with the chosen sound's title on each resume. The shared state
 * is prefs, chatHeadsPref and overlayGranted, which NotificationsChangeListener reads and writes.
 * The listener is registered in onCreate and in every onStart, and unregistered in onStop. prefs
 * is set only when an activity is present, and onResume and onStop need it set.
 */
package app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.KeywordsActivity;
import com.peldevia.makibase.preferences.QuietHoursActivity;

public class NotificationsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    // Preferences
    public SharedPreferences prefs;
    /**
     * Kept in a field so the change listener can uncheck it after requesting overlay permission.
     */
    public SwitchPreference chatHeadsPref;

    // Preferences Listeners
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    // Set after returning from the overlay permission screen
    public boolean overlayGranted = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework PreferenceFragment loads its XML in onCreate, while the androidx version
        // does so in onCreatePreferences.
        addPreferencesFromResource(R.xml.notifications_settings);

        if (getActivity()!=null) {

            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            Preference blacklistPref = findPreference("BlackList");
            blacklistPref.setOnPreferenceClickListener(this);

            Preference quiet= findPreference("quiet_hours");
            quiet.setOnPreferenceClickListener(this);


            chatHeadsPref = (SwitchPreference) findPreference("chatheads");
            // chatheads gets this click listener but has no case below, so its taps return false.
            chatHeadsPref.setOnPreferenceClickListener(this);

            // Registered here and on every start; unregistered in onStop.
            prefsListener = new NotificationsChangeListener(this);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference){
        String key = preference.getKey();
        // A switch on a String compares with equals. Keys with no case return false.
        switch (key){
            case "BlackList":

                Intent intent = new Intent(getActivity(),KeywordsActivity.class);
                intent.putExtra("inputPreference","blacklist_notifications_keywords");
                intent.putExtra("title", getString(R.string.blacklist_title));
                startActivity(intent);
                return true;
            case "quiet_hours":
                Intent i=new Intent(getActivity(), QuietHoursActivity.class);
                startActivity(i);
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 sets the flag from the current overlay permission. Other codes go to the superclass.
        if (1000 == requestCode) {
            // Below Android 6 overlays need no runtime grant, so the flag becomes true there.
            // Otherwise it follows Settings.canDrawOverlays.
            overlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onResume(){
        super.onResume();
        String ringtone_name = "Default";
        String ringtone_msg_name="Default";

        // From Android 8 this whole block is skipped, and the ringtone summaries keep the text
        // from the XML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // An unset key falls back to the system notification sound URI.
            String ringtone = prefs.getString("ringtone", "content://settings/system/notification_sound");
            Uri ringtone_uri = Uri.parse(ringtone);
            try {
                // Any exception, including one caused by a null ringtone, leaves the name at
                // Default.
                ringtone_name = RingtoneManager.getRingtone(getActivity(), ringtone_uri).getTitle(getActivity());
            }catch(Exception e) {
                e.printStackTrace();
            }
            // A stored empty value is shown with the silent label instead of the looked-up title.
            if("".equals(ringtone))
                ringtone_name = getString(R.string.silent);


            RingtonePreference ringtonePref = (RingtonePreference) findPreference("ringtone");

            // The summary is the description string followed directly by the name, for example the
            // description plus Default.
            ringtonePref.setSummary(getString(R.string.notification_sound_description) + ringtone_name);


            // The message sound under ringtone_msg goes through the same steps.
            String ringtone_msg = prefs.getString("ringtone_msg", "content://settings/system/notification_sound");
            Uri ringtone_uri_msg = Uri.parse(ringtone_msg);

            try {
                ringtone_msg_name = RingtoneManager.getRingtone(getActivity(), ringtone_uri_msg).getTitle(getActivity());
            }catch(Exception e) {
                e.printStackTrace();
            }
            if("".equals(ringtone_msg))
                ringtone_msg_name = getString(R.string.silent);


            RingtonePreference messageRingtonePref = (RingtonePreference) findPreference("ringtone_msg");
            messageRingtonePref.setSummary(getString(R.string.notification_sound_description)+ringtone_msg_name);
        }
    }





    @Override
    public void onStart(){
        super.onStart();
        if (prefs!=null)
            prefs.edit().putBoolean("apply_changes",true).apply();
        // Registered again on every start, since onStop unregisters it.
        if (prefs!=null)
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Needs prefs to have been set in onCreate. This removes the same listener object that
        // onStart added.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }


}
