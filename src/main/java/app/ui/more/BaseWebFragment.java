/*
 * Holds the page title, icon and current URL that web fragments record. The getters fall back to
 * the mobile site root and the app-name string resource when the field is null or empty.
 */
package app.ui.more;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.peldevia.maki.R;

public class BaseWebFragment extends Fragment {

  public Bitmap appIcon;
  public String baseUrl;
  public String appName;

  public String getBaseUrl() {
    if (this.baseUrl != null && !this.baseUrl.isEmpty()) {
      return this.baseUrl;
    } else {
      return "https://touch.facebook.com/";
    }
  }

  public String getAppName() {
    if (this.appName != null && !this.appName.isEmpty()) {
      return this.appName;
    } else {
      return getString(R.string.maki_name);
    }
  }
}
