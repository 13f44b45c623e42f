/*
 * Click handler bound to one TemplateActivity; a click on any view it is set on collapses that
 * activity's search through the static collapseSearch helper.
 */
package app.common.base;

import android.view.View;

import com.peldevia.makibase.activitiesweb.TemplateActivity;

/**
 * A listener which collapses the search
 */
public final class ActivityClickListener implements View.OnClickListener {
  public final TemplateActivity activity;

  public ActivityClickListener(TemplateActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    TemplateActivity.collapseSearch(this.activity);
  }
}
