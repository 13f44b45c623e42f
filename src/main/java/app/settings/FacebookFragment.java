/*
 * Shows the Facebook settings and sends taps on its two keyword entries to KeywordsActivity. Each
 * tap chooses which preference key that activity edits, passed as the inputPreference extra, along
 * with a title taken from string resources. keyword_post maps to post_blocked_keywords and
 * highlight_post maps to post_highlighted_keywords. onStart stores true under apply_changes.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.KeywordsActivity;

import java.util.Objects;

public class FacebookFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.facebook);
        // Click handlers are attached only when getActivity() is non-null. Otherwise tapping the two keyword
        // entries runs no handler here.
        if (getActivity() != null) {
            Preference keywordPost = findPreference("keyword_post");
            // Throws if the XML lacks the key, so a missing entry fails at screen creation instead
            // of at tap time.
            Objects.requireNonNull(keywordPost);
            ((Preference) keywordPost).setOnPreferenceClickListener(this);
            Preference highlightPost = findPreference("highlight_post");
            Objects.requireNonNull(highlightPost);
            ((Preference) highlightPost).setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String title;
        Intent intent;
        String key = preference.getKey();
        // The hash value is discarded. Only the equals checks below choose the branch.
        key.hashCode();
        // Any key other than the two keyword entries returns false, so the tap is left to the
        // default handling.
        if (!key.equals("keyword_post")) {
            if (!key.equals("highlight_post")) {
                return false;
            }
            intent = new Intent(getActivity(), KeywordsActivity.class);
            intent.putExtra("inputPreference", "post_highlighted_keywords");
            title = getString(R.string.highlight_posts);
        } else {
            intent = new Intent(getActivity(), KeywordsActivity.class);
            intent.putExtra("inputPreference", "post_blocked_keywords");
            title = getString(R.string.blocked_keywords);
        }
        // Both branches share this title extra and the launch. Returning true marks the tap as
        // handled.
        intent.putExtra("title", title);
        startActivity(intent);
        return true;
    }

    @Override
    @SuppressLint({"UseRequireInsteadOfGet"})
    public void onStart() {
        super.onStart();
        Context context = (Context) getActivity();
        Objects.requireNonNull(context);
        // apply_changes goes to the file of the default preferences
        // (private).
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("apply_changes", true).apply();
    }
}
