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
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import b.s.w;

import c.d.a.j_2;
import c.g.a.d.a_2;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makilite.utils.ImageDownloadTask;
import com.peldevia.makilite.utils.ImageDownloader;
import com.peldevia.makilite.utils.SettingsApplier;

import d.a.a.d_2;

import java.io.File;
import java.util.Objects;

public class Photo extends b.a.k.l {

  public String link;
  public BottomSheetLayout bottomSheet;
  public DownloadManager downloadManager;
  public SharedPreferences preferences;
  public ImageView imageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    w.b(this, this);

    setContentView(R.layout.activity_photo_new);

    imageView = (ImageView) findViewById(R.id.container);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ph);

    a(toolbar);
    if (o() != null) {
      Objects.requireNonNull(o()).a((CharSequence) null);
      o().c(true);
      o().f(true);
      o().a(R.drawable.arrow_left_circle);
    }

    // Fills in missing defaults from R.xml.general so the reads below find values. With false,
    // this runs only the first time for this app's data.
    PreferenceManager.setDefaultValues(Photo.this, R.xml.general, false);
    preferences = PreferenceManager.getDefaultSharedPreferences(Photo.this);

    new SettingsApplier(this, preferences).apply();

    bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);

    // Sticky immersive mode hides the status and navigation bars. A swipe shows them briefly, and
    // they hide again on their own.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Keeps the screen on while the photo is on screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // This may be null if the caller gave no "link" extra. Loading, share, copy and download all
    // use this value.
    link = getIntent().getStringExtra("link");

    j_2 picture =
        c.d.a.c_2.c(getApplicationContext()).a(link);

    PhotoLoadListener listener = new PhotoLoadListener(this);
    picture.H = null;
    picture.a(listener);

    picture.a(imageView);

    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    c.i.a.a.j_2 imageAttacher;

    imageAttacher = new c.i.a.a.j_2(imageView);
    imageAttacher.s = (view, x, y) -> {};
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open sheet. Only when no sheet is shown does it leave the activity.
    if (bottomSheet.e()) {
      bottomSheet.b();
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

    c.d.a.c_2.c(getApplicationContext()).a(imageView);
    // Drops the drawable so the view no longer holds the loaded image after destroy.
    imageView.setImageDrawable(null);

    c.k.a.c_2.d(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isDarkTheme = preferences.getString("themes_preference", "").equals("darktheme");
    boolean isBlueGreyDark =
        preferences.getString("themes_preference", "").equals("bluegreydark");
    boolean isMredDark = preferences.getString("themes_preference", "").equals("mreddark");

    int itemID = item.getItemId();

    if (itemID == R.id.photo_menu) {
      a_2 sheet =
          new a_2(
              this,
              a_2.c_2.LIST,
              getString(R.string.settings_more),
              item1 -> {
                int id = item1.getItemId();
                // The sheet is closed before acting on the chosen entry.
                if (bottomSheet.e()) {
                  bottomSheet.b();
                }
                switch (id) {
                  case R.id.photo_save:
                    // The download itself starts in onRequestPermissionsResult
                    b.f.e.a_2.a(
                        Photo.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                    return true;

                  case R.id.photo_share:
                    boolean havePermission =
                        b.f.f.a_2.a(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;

                    if (havePermission) {
                      Toast toast =
                          d_2.b(
                              getBaseContext(),
                              getString(R.string.context_share_image_progress),
                              Toast.LENGTH_SHORT,
                              true);

                      toast.show();

                      ImageDownloader shareHelper =
                          new ImageDownloader(new PhotoShareCallback(this));

                      if (!shareHelper.pendingUrls.contains(link)) {
                        new ImageDownloadTask(shareHelper, link, false);
                      }
                    } else {
                      // Uses the same request code as save. A grant from here goes to
                      // onRequestPermissionsResult, which starts a download, not a share.
                      b.f.e.a_2.a(
                          Photo.this,
                          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          1);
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

                    Toast toast =
                        d_2.c(
                            this,
                            getString(R.string.content_copy_link_done),
                            Toast.LENGTH_LONG,
                            true);

                    toast.show();
                }

                return true;
              });

      sheet.a(R.menu.list_photo);

      sheet.b();

      // The order matters here. The blue-grey and mred dark themes take drawer_back. Only then do
      // darktheme or auto-night take black.
      if (isBlueGreyDark || isMredDark) {
        sheet.setBackgroundColor(getResources().getColor(R.color.drawer_back));
      } else if (isDarkTheme
          || (preferences.getBoolean("auto_night", false) && w.e(this))) {
        sheet.setBackgroundColor(getResources().getColor(R.color.black));
      } else {
        sheet.setBackgroundColor(getResources().getColor(R.color.white));
      }

      bottomSheet.a(sheet);
    }

    if (itemID == android.R.id.home) {
      onBackPressed();

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    c.k.a.c_2.e(this);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 1) {
      Toast toast;
      // An interrupted permission request delivers empty arrays, so the length check is needed
      // before reading index 0.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));

        File dir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!dir.exists()) {
          // If the Pictures folder cannot be created, the method returns without a toast.
          if (!dir.mkdirs()) {
            return;
          }
        }

        request.setDestinationUri(
            Uri.fromFile(
                new File(dir, Objects.requireNonNull(Uri.parse(link).getLastPathSegment()))));

        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue only queues the request. The system does the download and shows a notification
        // when it completes.
        downloadManager.enqueue(request);

        toast =
            d_2.c(
                getBaseContext(), getString(R.string.download_complete), Toast.LENGTH_SHORT, true);

      } else {
        toast =
            d_2.d(
                getBaseContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT, true);
      }

      toast.show();
    }
  }
}
