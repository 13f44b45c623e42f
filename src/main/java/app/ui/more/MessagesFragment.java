/*
 * Shows the touch.facebook.com messages page in a WebFragment and adds a themed header above it
 * with chat and active-friends buttons. Each time the fragment is attached and becomes visible, it
 * guesses from the SIM, the network and the time zone whether the device is in the EU. If it is
 * and the newMakiMessenger preference is on, it shows a dialog whose buttons hand off to
 * MessengerClickListener. onActivityCreated builds the header and applies theme colors,
 * onResourceLoad reapplies page styling as the page loads, and a matching activity result sets
 * resultReceived.
 */
package app.ui.more;

import app.browser.support.EuCountries;
import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.social.core.dialogs.DialogBuilder;
import app.common.model.AppTheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peldevia.maki.R;

import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;
import unnamed.MessengerClickListener;

public class MessagesFragment extends WebFragment {
    /**
     * Set by onActivityResult when a result arrives for requestCode; nothing in this class resets
     * it to false.
     */
    public boolean resultReceived = false;
    public int requestCode = 1000;

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // This runs on every show, not once, so the dialog can reappear each time the page is
        // shown while the preference stays true.
        if (isAdded() && isVisible) {
            Context context = getActivity();
            // Counts as EU when the SIM or network country is in the EU, when the time zone
            // id is short or contains "euro", or when the SIM or network lookup failed
            boolean inEu = false;
            // Starts true so that a SIM lookup that throws counts as failed; a SIM that answers
            // with a non-EU or malformed code clears it, and a network lookup that throws sets it
            // again.
            boolean lookupFailed = true;
            try {
                String simCountryIso = ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso();
                if (simCountryIso != null && simCountryIso.length() == 2
                        && EuCountries.isEuCountry(simCountryIso.toUpperCase())) {
                    inEu = true;
                } else {
                    lookupFailed = false;
                }
            } catch (Exception e) {
            }
            if (!inEu) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    // The network country is read only for phone types other than CDMA and none;
                    // for those two types this step is skipped and inEu stays as the SIM step left
                    // it.
                    if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA
                            && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                        String networkCountryIso = telephonyManager.getNetworkCountryIso();
                        if (networkCountryIso != null && networkCountryIso.length() == 2
                                && EuCountries.isEuCountry(networkCountryIso.toUpperCase())) {
                            inEu = true;
                        }
                    }
                } catch (Exception e) {
                    lookupFailed = true;
                }
            }
            if (!inEu) {
                try {
                    String timeZone = TimeZone.getDefault().getID().toLowerCase();
                    // Example: the lower-cased id "utc" has 3 characters, so it counts as EU by
                    // length alone, while "asia/tokyo" has 10 characters and no "euro", so it does
                    // not.
                    if (timeZone.length() < 10 || timeZone.contains("euro")) {
                        inEu = true;
                    }
                } catch (Exception e) {
                    inEu = true;
                }
                // This check comes after the time-zone step, so a failed SIM or network lookup
                // forces EU whatever the time zone says.
                if (lookupFailed) {
                    inEu = true;
                }
            }
            // The preference defaults to true, so the dialog shows unless false has been stored
            // under newMakiMessenger.
            if (inEu && prefs.getBoolean("newMakiMessenger", true)) {

                final Activity activity = getActivity();
                DialogBuilder builder = new DialogBuilder(activity);
                Intrinsics.checkNotNull(activity);
                builder.setTitle(activity.getResources().getString(R.string.important));
                builder.setMessage(activity.getResources().getString(R.string.facebook_issue_message));
                // Both buttons use the same listener class with the activity, told apart only by
                // the 0 or 1 passed first.
                builder.setPositiveButton(android.R.string.ok, new MessengerClickListener(0, activity));
                builder.setNegativeButton(android.R.string.cancel, new MessengerClickListener(1, activity));
                builder.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Stops early when there is no activity or the fragment is detached, which leaves the page
        // without a header, user agent or theme colors.
        if (activity == null || !isAdded()) {
            return;
        }
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.messenger_header, null, false);
        // Index 0 places the header before rootLayout's other children; the lookups below run
        // after this, so they can reach ids inside the header.
        rootLayout.addView(header, 0);

        webView.getSettings().setUserAgentString(AppUtils.getUserAgent(activity, true));

        final ImageView chatAction = requireView().findViewById(R.id.chatAction);
        chatAction.setOnClickListener(new HeadsClickListener(this));

        final ImageView friendsAction = requireView().findViewById(R.id.activeFriendsAction);
        friendsAction.setOnClickListener(new FriendsClickListener(this));

        RelativeLayout headsLayout = requireView().findViewById(R.id.chatHeadsLayout);

        // AMOLED is checked first and wins over darkMode; for any other darkMode the icons and
        // header keep the colors from the layout.
        if (WebThemeInjector.isAmoled(this.context)) {
            friendsAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            chatAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            headsLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.black));
        } else if (this.darkMode == AppTheme.DarkBlue) {
            friendsAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            chatAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            headsLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.dark_theme_main));
        } else if (this.darkMode == AppTheme.MaterialDark) {
            friendsAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            chatAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            headsLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.main_dark));
        } else if (this.darkMode == AppTheme.DarkBlueOld) {
            friendsAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            chatAction.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
            headsLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.dark_theme_main_old));
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public String getStartUrl() {
        return "https://touch.facebook.com/messages?more";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying this fragment's own requestCode (1000 unless changed) sets the
        // flag; super still receives every result.
        if (this.requestCode == requestCode) {
            this.resultReceived = true;
        }
    }

    @Override
    public void onResourceLoad(String url) {
        super.onResourceLoad(url);
        // Styling is reapplied after super on every resource load, so it runs many times per page
        // rather than once.
        AppUtils.applyPageStyle(this.webView, this.context);
    }

    @Override
    public void onLoadError(String url) {
        // INVISIBLE hides the page but keeps its layout space; nothing in this class makes it
        // visible again.
        this.webView.setVisibility(View.INVISIBLE);
    }
}
