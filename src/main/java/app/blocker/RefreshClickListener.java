/*
 * Handles the Cancel button of the express-block label dialog: it only hides the keyboard, and no
 * interval is added.
 */
package app.blocker;

import android.view.View;

import app.common.AppUtils;

public final class RefreshClickListener implements View.OnClickListener {
    public final ExpressBlockDialogAction owner;

    public RefreshClickListener(final ExpressBlockDialogAction activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(final View view) {
        AppUtils.hideKeyboard(this.owner.activity);
    }
}
