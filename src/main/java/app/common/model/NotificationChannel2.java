/*
 * Describes three notification channels. Each channel names the preference keys for its LED,
 * vibration and ringtone settings, a channel ID and a title string resource.
 */
package app.common.model;

import com.peldevia.maki.R;

public enum NotificationChannel2 {
    FACEBOOK_MESSAGES("led_msj", "vibrate_msg", "ringtone_msg", ".notif.messages",
            R.string.facebook_message), FACEBOOK_NOTIFICATIONS("led_notif", "vibrate_notif", "ringtone", ".notif.facebook",
            R.string.facebook_notifications), DOWNLOADER_NOTIFICATION("led_down", "vibrate_down", "ringtone_down",
            ".notif.downloader", R.string.download);

    public final String channelId;
    public final String ledKey;
    public final String ringtoneKey;
    public final int titleRes;
    public final String vibrateKey;

    /**
     * Arguments run LED, vibrate, ringtone, channel ID, title, which differs from the field order;
     * every channel ID shown begins with a dot.
     */
    NotificationChannel2(String ledKey, String vibrateKey, String ringtoneKey, String channelId, int titleRes) {
        this.ledKey = ledKey;
        this.vibrateKey = vibrateKey;
        this.ringtoneKey = ringtoneKey;
        this.channelId = channelId;
        this.titleRes = titleRes;
    }
}
