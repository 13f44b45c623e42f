/*
 * Keeps a list of quiet-hour intervals. onCreate loads them from WebDataStore under
 * "quiet_hours_keywords" into an IntervalAdapter. The floating button adds an interval through a
 * start-then-end time picker. onPause and onDestroy write the adapter's items back under the same
 * key, and onResume reads them again. formatTime turns a picked time into a four-digit string.
 */
package com.peldevia.makibase.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ThemedActivity;
import app.blocker.QuietHoursDialogAction;
import app.browser.support.WebDataStore;
import app.model.BlockedHours;
import app.ui.lists.IntervalAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.afollestad.materialdialogs.datetime.TimePickerExtKt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makibase.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.Unit;

public class QuietHoursActivity extends ThemedActivity {

  public ArrayList<BlockedHours> quietHours = new ArrayList<>();
  public IntervalAdapter adapter;
  public LinearLayout emptyLayout;
  public RecyclerView recyclerView;

  @Override
  public void onDestroy() {
    super.onDestroy();

    try {
      // onPause has already saved these items; the catch stops any failure here, such as a null
      // adapter, from leaving onDestroy.
      WebDataStore.saveSchedules(adapter.getItems(), this, "quiet_hours_keywords");

    } catch (Exception ignored) {
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Runs each time the screen leaves the foreground, so the reload in onResume reads back what
    // was just saved.
    WebDataStore.saveSchedules(adapter.getItems(), this, "quiet_hours_keywords");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FloatingActionButton fab = findViewById(R.id.fab);

    // Any exception while loading or building the list is rethrown with its cause, since the code
    // below reads adapter and recyclerView.
    try {
      // This same list object is handed to the adapter below, so the field and the adapter share
      // it until onResume replaces both.
      quietHours = WebDataStore.loadSchedules(this, "quiet_hours_keywords");
      recyclerView = findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));

      adapter = new IntervalAdapter(this, quietHours);

      recyclerView.setAdapter(adapter);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    fab.setOnClickListener(
        v -> {
          // The start time is picked first; its dialog then asks for the end time, which
          // QuietHoursDialogAction adds to the list.
          MaterialDialog timePickerDialog = new MaterialDialog(this, ModalDialog.INSTANCE);
          timePickerDialog.title(R.string.select_start_time, null);
          // The clock follows the device's 24-hour setting. The end dialog is built only inside
          // this callback, after a start time is chosen, so the end picker never opens on its own.
          TimePickerExtKt.timePicker(timePickerDialog, null, false, android.text.format.DateFormat.is24HourFormat(this), (dialog, start) -> {
            MaterialDialog endTimeDialog = new MaterialDialog(this, ModalDialog.INSTANCE);
            endTimeDialog.title(R.string.select_end_time, null);
            TimePickerExtKt.timePicker(endTimeDialog, null, false, android.text.format.DateFormat.is24HourFormat(this), new QuietHoursDialogAction(this, start));
            endTimeDialog.show();
            // Kotlin function types expect a Unit result, so the Java lambda returns
            // Unit.INSTANCE.
            return Unit.INSTANCE;
          });
          timePickerDialog.show();
        });

    emptyLayout = findViewById(R.id.list_empty);

    // The list shows the empty layout by itself whenever it holds no entry.
    ((RecyclerViewEmptySupport) recyclerView).setEmptyView(emptyLayout);

    Toolbar toolbar = findViewById(R.id.toolbar);

    setToolbar(toolbar);
    initToolbar(toolbar);
    getToolbar().setTitle(R.string.quiet_hour);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_favorites;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Puts the stored list into the adapter; notifyDataSetChanged redraws every row because any
    // entry may differ.
    quietHours = WebDataStore.loadSchedules(this, "quiet_hours_keywords");
    adapter.intervals = quietHours;
    adapter.notifyDataSetChanged();
  }

  /**
   * Formats the hour and minute of the given time as "HHMM", the form IntervalAdapter and the
   * schedule checks read.
   */
  public static String formatTime(QuietHoursActivity activity, Calendar calendar) {
    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    String hour;
    // Pads a single-digit hour with a leading zero, so 7 becomes "07" and 14 stays "14".
    if (hourOfDay < 10) {
      hour = "0";
    } else {
      hour = "";
    }

    hour += String.valueOf(hourOfDay);
    String minutes;
    if (minute < 10) {
      minutes = "0";
    } else {
      minutes = "";
    }

    minutes += String.valueOf(minute);
    // Example: 9:05 gives "09" + "05" = "0905", and 23:45 gives "2345".
    return hour + minutes;
  }
}
