package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.KeywordsActivity;

import java.util.Objects;

public class FacebookFragment extends h.t.f implements Preference.d {
    @Override
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.facebook);
        // Click handlers are attached only when s() is non-null. Otherwise tapping the two keyword
        // entries runs no handler here.
        if (s() != null) {
            Preference keywordPost = j("keyword_post");
            Objects.requireNonNull(keywordPost);
            ((Preference) keywordPost).g = this;
            Preference highlightPost = j("highlight_post");
            Objects.requireNonNull(highlightPost);
            ((Preference) highlightPost).g = this;
        }
    }

    @Override
    public boolean h(Preference preference) {
        String title;
        Intent intent;
        String key = preference.m;
        key.hashCode();
        // Both entries open KeywordsActivity. Only inputPreference and title differ: blocked
        // versus highlighted post keywords. Any other key returns false.
        if (!key.equals("keyword_post")) {
            if (!key.equals("highlight_post")) {
                return false;
            }
            intent = new Intent(s(), KeywordsActivity.class);
            intent.putExtra("inputPreference", "post_highlighted_keywords");
            title = L(R.string.highlight_posts);
        } else {
            intent = new Intent(s(), KeywordsActivity.class);
            intent.putExtra("inputPreference", "post_blocked_keywords");
            title = L(R.string.blocked_keywords);
        }
        intent.putExtra("title", title);
        N0(intent);
        return true;
    }

    @Override
    @SuppressLint({"UseRequireInsteadOfGet"})
    public void r0() {
        super.r0();
        Context context = (Context) s();
        Objects.requireNonNull(context);
        // apply_changes goes to the file named by h.t.j_2.b(context), opened with mode 0
        // (private).
        context.getSharedPreferences(h.t.j_2.b(context), 0).edit().putBoolean("apply_changes", true).apply();
    }
}
