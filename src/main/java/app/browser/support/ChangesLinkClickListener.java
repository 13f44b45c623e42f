/*
 * View click handler that opens the URL held in the changes_link string resource through
 * AppUtils.openUrl, using the context given at construction.
 */
package app.browser.support;

import android.content.Context;
import android.view.View;

import app.common.AppUtils;

import com.peldevia.maki.R;

public final class ChangesLinkClickListener implements View.OnClickListener {
    public final Context context;

    public ChangesLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.openUrl(context.getString(R.string.changes_link), context);
    }
}
