package app.ui.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.model.ProfileInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills the menu header from a ProfileInfo. A null or empty field leaves the matching view as it
 * was.
 */
public final class ProfileMenuTarget extends k.b.a.g.a_2 {
  public final View view;

  public ProfileMenuTarget(View view) {
    this.view = view;
  }

  @Override public void onNext(Object object) {
    ProfileInfo result = (ProfileInfo) object;
    Intrinsics.e(result, "result");
    String name = result.name;
    if (name != null && name.length() > 0 && !m.s.g_2.a(name, "Facebook", false, 2)) {
      TextView nameHolder = this.view.findViewById(R.id.profile_name_menu);
      Intrinsics.d(nameHolder, "view.findViewById<TextVi\u2026>(R.id.profile_name_menu)");
      nameHolder.setText(name);
    }

    String coverUrl = result.coverUrl;
    if (coverUrl != null && coverUrl.length() > 0) {
      if (m.s.g_2.a(coverUrl, "scontent", false, 2)) {
        RequestCreator creator = Picasso.get().load(coverUrl);
        creator.e(R.drawable.marigoldback);
        creator.a(R.drawable.marigoldback);
        creator.into((ImageView) this.view.findViewById(R.id.ken_burns_view), null);
      }
    }

    String pictureUrl = result.pictureUrl;
    if (pictureUrl != null && pictureUrl.length() > 0) {
      RequestCreator creator = Picasso.get().load(pictureUrl);
      // The profile picture neither reads from nor writes to Picasso's memory cache, so every load
      // fetches it again.
      creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
      creator.e(R.drawable.profile_default);
      creator.a(R.drawable.profile_default);
      creator.into((ImageView) this.view.findViewById(R.id.profile_picture_menu), null);
    }
  }

  @Override public void a() {
  }

  /**
   * Errors are dropped, so the header keeps its defaults.
   */
  @Override public void onError(Throwable e) {
  }
}
