package com.peldevia.makilite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.s.w;

import c.b.a.a.a_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.adapters.QuietHoursAdapter;
import com.peldevia.makilite.models.QuietHour;
import com.peldevia.makilite.timepicker.time.RadialPickerLayout;
import com.peldevia.makilite.timepicker.time.TimePickerDialog;
import com.peldevia.makilite.utils.StorageUtils;

import d.a.a.d_2;

import java.util.ArrayList;
import java.util.Calendar;

public class QuietHoursActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

  public ArrayList<QuietHour> quietHours = new ArrayList<>();
  public QuietHoursAdapter adapter;
  public LinearLayout emptyLayout;
  public RecyclerView recyclerView;

  @Override
  public void onDestroy() {
    super.onDestroy();

    try {
      // Saving and loading both use the fixed key "quiet_hours_keywords".
      StorageUtils.saveQuietHours(adapter.items, this, "quiet_hours_keywords");

    } catch (Exception ignored) {
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    StorageUtils.saveQuietHours(adapter.items, this, "quiet_hours_keywords");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites);

    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

    // Any exception while loading or building the list is ignored here. The code below still reads
    // adapter and recyclerView.
    try {
      quietHours = StorageUtils.loadQuietHours(this, "quiet_hours_keywords");
      recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));

      adapter = new QuietHoursAdapter(this, quietHours);

      recyclerView.setAdapter(adapter);
    } catch (Exception ignored) {
    }

    fab.setOnClickListener(
        v -> {
          Calendar now = Calendar.getInstance();

          int hour = now.get(Calendar.HOUR_OF_DAY);
          int minute = now.get(Calendar.MINUTE);
          // The picker opens at the current hour and minute.
          TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, hour, minute, false);

          timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
        });

    emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

    if (adapter.getItemCount() == 0) {
      recyclerView.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    if (preferences.getBoolean("auto_night", false) && w.e(this)) {
      toolbar.setBackgroundColor(getResources().getColor(R.color.black));
    }

    a(toolbar);

    if (o() != null) {
      o().c(true);
      o().d(true);
      o().f(true);
      o().a(R.drawable.chevron_left);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    quietHours = StorageUtils.loadQuietHours(this, "quiet_hours_keywords");
  }

  @Override
  public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int millisecond) {
    String hour;
    // Values below 10 get a leading "0". For example, 7 becomes "07" and 14 stays "14".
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
    String s;
    if (second < 10) {
      s = "0";
    } else {
      s = "";
    }

    s += String.valueOf(second);
    String ms;
    // Only values below 10 get a "0" prefix, so a three-digit millisecond keeps all three digits.
    // For example, 5 becomes "05" and 123 stays "123".
    if (millisecond < 10) {
      ms = a_2.a("0", millisecond);
    } else {
      ms = a_2.a("", millisecond);
    }

    String hourMin = a_2.a(hour, ":", minutes);
    String secMs = a_2.a(s, ":", ms);

    Toast toast =
        d_2.c(
            this, getString(R.string.done), Toast.LENGTH_LONG, false);

    toast.show();

    // The new entry always uses the quiet_hour label. The list is shown afterwards because it now
    // holds at least one item.
    adapter.items.add(new QuietHour(getString(R.string.quiet_hour), hourMin, secMs));
    adapter.notifyDataSetChanged();

    recyclerView.setVisibility(View.VISIBLE);
    emptyLayout.setVisibility(View.GONE);
  }
}
