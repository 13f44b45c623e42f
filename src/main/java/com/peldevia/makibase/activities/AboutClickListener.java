/*
 * Opens one of the about screen's two links when clicked, chosen by index: 0 goes through
 * AppUtils.openUrl, 1 through AppUtils.openExternalUrl with that screen's preferences; any other
 * index throws.
 */
package com.peldevia.makibase.activities;

import app.common.AppUtils;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
  public final int index;
  /**
   * Held as Object but cast to AboutActivity on each click, so any other type throws
   * ClassCastException.
   */
  public final Object activity;

  public AboutClickListener(final int index, final Object activity) {
    this.index = index;
    this.activity = activity;
  }

  @Override public final void onClick(final View v) {
    switch(index) {
      case 0:
        AppUtils.openUrl("https://touch.facebook.com/studiopage/", (AboutActivity)activity);
        break;

      case 1:
        AboutActivity aboutActivity = (AboutActivity)activity;
        AppUtils.openExternalUrl("https://studio.example/thanks_activity.html", aboutActivity, aboutActivity.getPreferences());
        break;

      default:
        throw null;
    }
  }
}
