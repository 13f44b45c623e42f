/*
 * Shows the image at the "link" intent extra full screen, with pinch zoom, and offers save, share
 * and copy-link actions from a bottom sheet. Glide loads the image into the ImageView, and
 * PhotoViewAttacher adds zoom and pan. Save asks for storage permission with request code 1, and
 * onRequestPermissionsResult then queues a DownloadManager download into the public Pictures
 * folder. Share runs sharePhoto at once when permission is held, or asks with code 2 and shares
 * from the result handler. Back and the home arrow close an open sheet before leaving.
 */
package com.peldevia.makilite.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.browser.support.WebThemeInjector;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.peldevia.maki.R;
import com.peldevia.makilite.utils.ImageDownloadTask;
import com.peldevia.makilite.utils.ImageDownloader;
import com.peldevia.makilite.utils.ActivityHelper;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Objects;

public class Photo extends AppCompatActivity {

  public String link;
  public BottomSheetLayout bottomSheet;
  public DownloadManager downloadManager;
  public SharedPreferences preferences;
  public ImageView imageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before setContentView, so the layout below is inflated after the theme call.
    WebThemeInjector.applyTheme(this);

    setContentView(R.layout.activity_photo_new);

    imageView = findViewById(R.id.container);

    Toolbar toolbar = findViewById(R.id.toolbar_ph);

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      // Clears the title so the toolbar shows only the home arrow over the image.
      Objects.requireNonNull(getSupportActionBar()).setTitle((CharSequence) null);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_left_circle);
    }

    // With readAgain false, the defaults from R.xml.general are written only if they were never
    // applied, so the getString calls below find values.
    PreferenceManager.setDefaultValues(Photo.this, R.xml.general, false);
    preferences = PreferenceManager.getDefaultSharedPreferences(Photo.this);

    new ActivityHelper(this, preferences).setup(this);

    bottomSheet = findViewById(R.id.bottomsheet);

    // Immersive sticky mode hides the status and navigation bars; a swipe brings them back briefly
    // before they hide again.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    link = getIntent().getStringExtra("link");

    // The request uses the application context, so it is not bound to this activity's lifecycle;
    // onDestroy therefore clears it explicitly.
    RequestBuilder<Drawable> picture =
        Glide.with(getApplicationContext()).load(link);

    PhotoLoadListener listener = new PhotoLoadListener(this);
    picture.listener(listener);

    picture.into(imageView);

    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    PhotoViewAttacher imageAttacher;

    // Adds pinch zoom and pan to imageView; the tap listener is empty, so taps on the image
    // trigger nothing.
    imageAttacher = new PhotoViewAttacher(imageView);
    imageAttacher.setOnViewTapListener((view, x, y) -> {});
  }

  @Override
  public void onBackPressed() {
    // An open sheet takes the first back press; only a second press leaves the screen.
    if (bottomSheet.isSheetShowing()) {
      bottomSheet.dismissSheet();
    } else {
      super.onBackPressed();
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_menu, menu);

    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancels any pending Glide load into imageView and drops the drawable, so the image is no
    // longer referenced after destroy.
    Glide.with(getApplicationContext()).clear(imageView);
    imageView.setImageDrawable(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isDarkTheme = preferences.getString("themes_preference", "").equals("darktheme");
    boolean isBlueGreyDark =
        preferences.getString("themes_preference", "").equals("bluegreydark");
    boolean isMredDark = preferences.getString("themes_preference", "").equals("mreddark");

    int itemID = item.getItemId();

    if (itemID == R.id.photo_menu) {
      MenuSheetView sheet =
          new MenuSheetView(
              this,
              MenuSheetView.MenuType.LIST,
              getString(R.string.settings_more),
              item1 -> {
                int id = item1.getItemId();
                // The sheet closes before any item's action runs, so toasts and permission dialogs
                // are not drawn under it.
                if (bottomSheet.isSheetShowing()) {
                  bottomSheet.dismissSheet();
                }
                switch (id) {
                  case R.id.photo_save:
                    // The download itself starts in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(
                        Photo.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                    return true;

                  case R.id.photo_share:
                    // When permission is already granted, sharing starts now; otherwise request
                    // code 2 makes onRequestPermissionsResult call sharePhoto after the user
                    // grants it.
                    boolean havePermission =
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;

                    if (havePermission) {
                      sharePhoto();
                    } else {
                      ActivityCompat.requestPermissions(
                          Photo.this,
                          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          2);
                    }
                    return true;

                  case R.id.photo_link:
                    ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip =
                        ClipData.newUri(getContentResolver(), "", Uri.parse(link));
                    if (clipboard != null) {
                      clipboard.setPrimaryClip(clip);
                    }

                    // The success toast is shown even when no clipboard service was returned.
                    Toast toast =
                        Toasty.success(
                            this,
                            getString(R.string.content_copy_link_done),
                            Toast.LENGTH_LONG,
                            true);

                    toast.show();
                }

                return true;
              });

      // Menu items added after the sheet is built appear only once updateMenu rebuilds it.
      getMenuInflater().inflate(R.menu.list_photo_share, sheet.getMenu());

      sheet.updateMenu();

      // bluegreydark and mreddark are checked first and get drawer_back. darktheme or the
      // auto-night case gets black, and all other themes get white.
      if (isBlueGreyDark || isMredDark) {
        sheet.setBackgroundColor(getResources().getColor(R.color.drawer_back));
      } else if (isDarkTheme
          || (preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this))) {
        sheet.setBackgroundColor(getResources().getColor(R.color.black));
      } else {
        sheet.setBackgroundColor(getResources().getColor(R.color.white));
      }

      bottomSheet.showWithSheetView(sheet);
    }

    // The home arrow goes through onBackPressed, so it also closes an open sheet first.
    if (itemID == android.R.id.home) {
      onBackPressed();

      return true;
    }

    // Also reached after the photo_menu branch, which has no return of its own.
    return super.onOptionsItemSelected(item);
  }

  private void sharePhoto() {
    Toast toast =
        Toasty.info(
            getBaseContext(),
            getString(R.string.context_share_image_progress),
            Toast.LENGTH_SHORT,
            true);

    toast.show();

    ImageDownloader shareHelper =
        new ImageDownloader(new PhotoShareCallback(this));

    // A download task is created only when the new helper's pendingUrls does not already hold this
    // link.
    if (!shareHelper.pendingUrls.contains(link)) {
      new ImageDownloadTask(shareHelper, link, false);
    }
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Request codes 1 (save) and 2 (share) are the only ones this activity sends; any other code
    // is ignored.
    if (requestCode == 1 || requestCode == 2) {
      Toast toast;
      // An empty grantResults array, as when the request is cancelled, counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Request code 2 comes from share, 1 from save.
        if (requestCode == 2) {
          sharePhoto();
          return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));

        File dir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // If the folder is missing and cannot be created, the method returns without any toast.
        if (!dir.exists()) {
          if (!dir.mkdirs()) {
            return;
          }
        }

        // The file takes the link's last path segment, so a path ending in /photos/cat.jpg is
        // saved as cat.jpg. requireNonNull throws if the link has no path segment.
        request.setDestinationUri(
            Uri.fromFile(
                new File(dir, Objects.requireNonNull(Uri.parse(link).getLastPathSegment()))));

        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);

        // Shown as soon as enqueue returns; DownloadManager carries on with the download and posts
        // its own completion notification.
        toast =
            Toasty.success(
                getBaseContext(), getString(R.string.download_complete), Toast.LENGTH_SHORT, true);

      } else {
        toast =
            Toasty.warning(
                getBaseContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT, true);
      }

      toast.show();
    }
  }
}
