package com.peldevia.makibase.preferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.afollestad.materialdialogs.datetime.TimePickerExtKt;
import app.blocker.ExpressBlockDialogAction;
import app.base.ThemedActivity;
import app.ui.lists.IntervalAdapter;
import app.model.BlockedHours;
import app.browser.support.WebDataStore;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makibase.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Lists blocked time intervals stored under "blocked_hours_keywords". The button asks for a start
 * time, then an end time.
 */
public final class ExpressBlockerActivity extends ThemedActivity {

    public IntervalAdapter adapter;
    public ArrayList<BlockedHours> blockedHours = new ArrayList<>();
    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View findViewById = findViewById(R.id.toolbar);
        setToolbar((Toolbar) findViewById);
        initToolbar(getToolbar());
        // Loaded before the adapter is built, because the adapter is given this list.
        ArrayList<BlockedHours> loadSchedules = WebDataStore.loadSchedules(this, "blocked_hours_keywords");
        this.blockedHours = loadSchedules;
        RecyclerViewEmptySupport recyclerViewEmptySupport = (RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view);
        recyclerViewEmptySupport.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view)).setEmptyView(findViewById(R.id.list_empty));
        this.adapter = new IntervalAdapter(this, this.blockedHours);
        RecyclerViewEmptySupport recyclerViewEmptySupport2 = (RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view);
        recyclerViewEmptySupport2.setAdapter(this.adapter);
        ((FloatingActionButton) findCachedViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {

            // Runs after the start time is chosen. It opens the end-time dialog and hands the
            // start Calendar to ExpressBlockDialogAction, so both times are known together.
            final class StartTimeSelectedAction extends Lambda<Unit> implements Function2<MaterialDialog, Calendar, Unit> {

                StartTimeSelectedAction() {
                    super(2);
                }

                @Override
                public Unit invoke(MaterialDialog dialog, Calendar calendar) {
                    onTimeSelected(dialog, calendar);
                    return Unit.INSTANCE;
                }

                public final void onTimeSelected(MaterialDialog dialog, Calendar calendar) {
                    ExpressBlockerActivity expressBlockerActivity = ExpressBlockerActivity.this;
                    MaterialDialog endTimeDialog = new MaterialDialog(expressBlockerActivity, ModalDialog.INSTANCE);
                    endTimeDialog.title(R.string.select_end_time, null);
                    ExpressBlockDialogAction expressBlockDialogAction = new ExpressBlockDialogAction(expressBlockerActivity, calendar);
                    TimePickerExtKt.timePicker(endTimeDialog, null, false, android.text.format.DateFormat.is24HourFormat(expressBlockerActivity), expressBlockDialogAction);
                    endTimeDialog.show();
                }
            }

            @Override
            public final void onClick(View view) {
                // The start time is picked first; the end-time dialog opens only from the start
                // dialog's callback.
                MaterialDialog startTimeDialog = new MaterialDialog(ExpressBlockerActivity.this, ModalDialog.INSTANCE);
                startTimeDialog.title(R.string.select_start_time, null);
                StartTimeSelectedAction startTimeSelectedAction = new StartTimeSelectedAction();
                TimePickerExtKt.timePicker(startTimeDialog, null, false, android.text.format.DateFormat.is24HourFormat(ExpressBlockerActivity.this), startTimeSelectedAction);
                startTimeDialog.show();
            }
        });
    }

    /**
     * Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE. Values under 10 get a leading
     * zero, so 9 and 5 become "09" and "05" before they are joined.
     */
    public static final String formatTime(ExpressBlockerActivity activity, Calendar calendar) {
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append('0');
        } else {
            sb.append("");
        }
        return sb.append(hour).toString() + (minute < 10 ? "0" + minute : "" + minute);
    }

    /**
     * Caches lookups by id. A null result is stored but not reused, since a null get falls through
     * to a fresh findViewById.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IntervalAdapter intervalAdapter = this.adapter;
        // Writes the adapter's current items, including edits made since the last pause.
        WebDataStore.saveSchedules(intervalAdapter.getItems(), this, "blocked_hours_keywords");
    }

    @Override
    public void onPause() {
        super.onPause();
        IntervalAdapter intervalAdapter = this.adapter;
        // Saving on every pause keeps edits even when onDestroy is never reached.
        WebDataStore.saveSchedules(intervalAdapter.getItems(), this, "blocked_hours_keywords");
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<BlockedHours> loadSchedules = WebDataStore.loadSchedules(this, "blocked_hours_keywords");
        this.blockedHours = loadSchedules;
        this.adapter.intervals = loadSchedules;
        this.adapter.notifyDataSetChanged();
    }
}
