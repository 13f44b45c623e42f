/*
 * Observer that fills the menu header from a ProfileInfo. It sets the name text and uses Picasso
 * to load the cover into ken_burns_view and the picture into profile_picture_menu. A part whose
 * value is null or empty is skipped, and the view keeps what it already shows. Completion and
 * errors do nothing.
 */
package app.ui.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.model.ProfileInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.peldevia.maki.R;

import io.reactivex.rxjava3.observers.DisposableObserver;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ProfileMenuTarget extends DisposableObserver<Object> {
  public final View view;

  public ProfileMenuTarget(View view) {
    this.view = view;
  }

  @Override public void onNext(Object object) {
    // The cast assumes only ProfileInfo values reach onNext; checkNotNullParameter throws if the
    // value is null.
    ProfileInfo result = (ProfileInfo) object;
    Intrinsics.checkNotNullParameter(result, "result");
    String name = result.name;
    // A title containing "Facebook" is not used as the name; the false argument makes the match
    // case-sensitive.
    if (name != null && name.length() > 0 && !StringsKt.contains(name, "Facebook", false)) {
      TextView nameHolder = this.view.findViewById(R.id.profile_name_menu);
      Intrinsics.checkNotNullExpressionValue(nameHolder, "view.findViewById<TextVi\u2026>(R.id.profile_name_menu)");
      nameHolder.setText(name);
    }

    String coverUrl = result.coverUrl;
    if (coverUrl != null && coverUrl.length() > 0) {
      // Only cover URLs containing "scontent" are loaded; any other cover URL leaves the current
      // image in place.
      if (StringsKt.contains(coverUrl, "scontent", false)) {
        RequestCreator creator = Picasso.get().load(coverUrl);
        // The same drawable serves as both the placeholder and the error image.
        creator.placeholder(R.drawable.marigoldback);
        creator.error(R.drawable.marigoldback);
        creator.into((ImageView) this.view.findViewById(R.id.ken_burns_view), null);
      }
    }

    String pictureUrl = result.pictureUrl;
    if (pictureUrl != null && pictureUrl.length() > 0) {
      RequestCreator creator = Picasso.get().load(pictureUrl);
      // NO_CACHE and NO_STORE make Picasso neither read nor write its memory cache, so the picture
      // is fetched fresh on each load.
      creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
      creator.placeholder(R.drawable.profile_default);
      creator.error(R.drawable.profile_default);
      creator.into((ImageView) this.view.findViewById(R.id.profile_picture_menu), null);
    }
  }

  @Override public void onComplete() {
  }

  /**
   * Errors are swallowed; a failed load leaves the header unchanged.
   */
  @Override public void onError(Throwable e) {
  }
}
