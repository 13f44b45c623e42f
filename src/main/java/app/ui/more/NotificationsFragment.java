/*
 * Shows the touch.facebook.com notifications page in a WebFragment and adds a header above it
 * whose top area handles clicks through ClearClickListener. The header background and the
 * mark-read icon follow the active dark theme, and a load error hides the page.
 */
package app.ui.more;

import app.browser.support.WebThemeInjector;
import app.common.model.AppTheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peldevia.maki.R;

public class NotificationsFragment extends WebFragment {
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With no activity, or when detached, the page gets no header.
        if (activity == null || !isAdded()) {
            return;
        }

        View view = getView();
        // With no view, no header is added.
        if (view != null) {
            RelativeLayout parent = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notifications_header, null, false);
            // Index 0 places the header first; the lookups below run after it is added, so they
            // can reach ids inside it.
            rootLayout.addView(parent, 0);

            RelativeLayout topLayout = view.findViewById(R.id.topLayout);
            topLayout.setOnClickListener(new ClearClickListener(this));

            final ImageView markReadIcon = view.findViewById(R.id.iconMarkRead);

            // AMOLED takes precedence over darkMode, and any other theme keeps the layout's own
            // colors.
            if (WebThemeInjector.isAmoled(context)) {
                markReadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                topLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            } else if (darkMode == AppTheme.DarkBlue) {
                markReadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                topLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_theme_main));
            } else if (darkMode == AppTheme.MaterialDark) {
                markReadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                topLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.main_dark));
            } else if (darkMode == AppTheme.DarkBlueOld) {
                markReadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                topLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_theme_main_old));
            }
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, parent, false);
    }

    @Override
    public String getStartUrl() {
        return "https://touch.facebook.com/notifications.php";
    }

    @Override
    public void onLoadError(String url) {
        // INVISIBLE keeps the page's layout space; nothing in this class makes it visible again.
        webView.setVisibility(View.INVISIBLE);
    }
}
