/*
 * Manages named blocked time ranges stored by PreferencesUtility under the key
 * blocked_hours_keywords. The add button opens a range time picker preset to the current time.
 * onTimeSet formats the start and end as HH:mm and asks for a label in a dialog coloured for the
 * current theme, and confirming appends a BlockedHour to the adapter. The adapter's items are
 * saved on every pause and again on destroy, and the list field is reloaded on resume.
 */
package com.peldevia.makilite.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.s.w;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.adapters.BlockedHoursAdapter;
import com.peldevia.makilite.base.BaseActivity;
import com.peldevia.makilite.dialogs.TextInputDialog;
import com.peldevia.makilite.models.BlockedHour;
import com.peldevia.makilite.timepicker.time.RadialPickerLayout;
import com.peldevia.makilite.timepicker.time.TimePickerDialog;
import com.peldevia.makilite.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class ExpressBlockerActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Its items list is both what the dialog appends to and what gets saved.
     */
    public BlockedHoursAdapter adapter;
    public LinearLayout emptyLayout;

    public ArrayList < BlockedHour > blockedHours = new ArrayList <> ();

    public RecyclerView recyclerView;

    @Override public void onDestroy() {
        super.onDestroy();
        try {

            // Failures are ignored here; onPause has already saved the same list.
            PreferencesUtility.saveBlockedHours(adapter.items, this, "blocked_hours_keywords");

        } catch (Exception ignore) {

        }

    }

    @Override
    public void onPause ( ) {
        super.onPause ( );

            // Unlike onDestroy, this save is not wrapped in a try.
            PreferencesUtility.saveBlockedHours(adapter.items, this, "blocked_hours_keywords");

    }

    /**
     * Receives the start hour and minute, then the end hour and minute; the formatted pair is kept
     * in final locals for the dialog listener.
     */
    @Override public void onTimeSet(RadialPickerLayout view, int hHour, int hMinute, int eHour, int eMinute) {

        // Determine how to add 0's to our time

        String hoursStringStart = "";
        String hoursStringEnd = "";
        String minutesStringStart = "";
        String minutesStringEnd = "";


        // Set up hour and minute values
        hoursStringStart = (hHour < 10) ? "0"
                + hHour : hoursStringStart
                + hHour;

        hoursStringEnd = (eHour < 10) ? "0"
                + eHour : hoursStringEnd
                +eHour;

        minutesStringStart = (hMinute < 10) ? "0"
                + hMinute : minutesStringStart
                + hMinute;

        minutesStringEnd = (eMinute < 10) ? "0"
                + eMinute : minutesStringEnd
                +eMinute;


        // Format start and end time as HH:mm
        final String startTime = hoursStringStart + ":" + minutesStringStart;

        final String endTime = hoursStringEnd + ":" + minutesStringEnd;


        // Create a new dialog
        final TextInputDialog dialog = new TextInputDialog ( this , R.style.EditTextTintTheme );
        dialog.setTitleRes ( R.string.lock_usage_title );

        // Any of the three dark theme names, or auto night with w.e(this) true, selects the dark
        // dialog colours; everything else, including an unset theme, gets white and black.
        boolean isDarkTheme = preferences.getString("themes_preference","").equals("darktheme");
        boolean isBlueGreyDarkTheme = preferences.getString("themes_preference","").equals("bluegreydark");
        boolean isMredDarkTheme = preferences.getString("themes_preference","").equals("mreddark");

        final String AutoNightMode = preferences.getBoolean ("auto_night", false)
                ? "auto_night" : "disabled";

        final boolean isAutoNightModeOn =
                AutoNightMode .equals ( "auto_night" );

        if (
                isDarkTheme ||
                        isBlueGreyDarkTheme ||
                        isMredDarkTheme ||
                        (isAutoNightModeOn &&
                                w.e(this))) {

            dialog . setTopColorRes( R.color.drawer_back );
            dialog.setContentColorRes ( R.color.drawer_back );
            dialog . setTextColorRes ( R.color.colorPrimary );

        }else {

            dialog . setTopColorRes( R.color.white );
            dialog.setContentColorRes ( R.color.white );
            dialog . setTextColorRes ( R.color.black );

        }

        dialog . setIconRes ( R.drawable.lock_clock_variant );
        // The listener captures startTime and endTime, so each confirm adds the range picked for
        // this dialog.
        dialog . setConfirmButton ( android.R.string.ok, new TextInputDialog.OnTextEnteredListener ( ) {

            @Override public void textEntered(String blockedHour ) {

                // The list is made visible before adding, since it may have been hidden as empty.
                recyclerView.setVisibility ( View.VISIBLE );
                emptyLayout.setVisibility ( View.GONE );

                d.a.a.d_2.c( ExpressBlockerActivity.this ,
                        getString( R.string.done ), 1 ,
                        false ).show();


                    //Add hour segment to our arraylist
                    if(blockedHour.trim().length() > 0) {

                        adapter.items.add(new BlockedHour(blockedHour, startTime, endTime));
                        // Redraws the whole list rather than a single inserted row.
                        adapter.notifyDataSetChanged();

                    }else{

                        adapter.items.add(new BlockedHour(getString(
                                R.string.blocked_hour) ,
                                startTime ,
                                endTime));
                        adapter.notifyDataSetChanged();

                    }
                    // The keyboard is hidden on confirm and on cancel alike.
                    hideKeyboard ();

            }
        } );
        dialog . setNegativeButton ( android.R.string.cancel, new View.OnClickListener ( ) {

            @Override
            public void onClick ( View v ) {
                hideKeyboard ();
            }
        } );
        dialog . showDialog();

    }

    public void hideKeyboard(){

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // requireNonNull throws if the input service is unavailable. This only hides the keyboard,
        // it never shows it.
        Objects.requireNonNull ( inputManager ) . hideSoftInputFromWindow ( getWindow ( ) . getDecorView ( ) . getWindowToken ( ) , 0 );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super . onCreate ( savedInstanceState );
        setContentView(R.layout.activity_favorites);
        FloatingActionButton fab = findViewById( R.id.fab );

        // Exceptions from loading or list setup are ignored.
        try {

            // Setup blockedHours arraylist

                blockedHours = PreferencesUtility . getBlockedHours ( this , "blocked_hours_keywords" );
                // Set up the recyclerview with the above
                recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));

                adapter = new BlockedHoursAdapter ( this , blockedHours);

                recyclerView.setAdapter(adapter);


        }catch (Exception ignore){

        }

        // Only the add button starts the flow that ends in onTimeSet.
        fab.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View view ) {

                Calendar now = Calendar.getInstance();

                // The picker opens at the current hour and minute, with this activity as the
                // time-set listener.
                TimePickerDialog.newInstance(ExpressBlockerActivity.this, now.get( Calendar.HOUR_OF_DAY)
                        ,now.get( Calendar.MINUTE ), false).show(getFragmentManager(), "Timepickerdialog");


            }
        } );

        // Looked up outside the try, before the visibility check that needs it.
        emptyLayout = findViewById(R.id.empty_layout);
        // Shows the list or the empty layout once, from the loaded count.
        if (adapter.getItemCount()  == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(  R.id.toolbar  );

        // Allow auto night mode to apply while it is night:
        final String AutoNightMode = preferences.getBoolean ("auto_night",
                false) ? "auto_night" : "disabled";

        // Same as the auto_night preference, which defaults to false.
        final boolean isAutoNightModeOn =
                AutoNightMode .equals ( "auto_night" );



        // The toolbar turns black only when auto night is on and w.e(this) returns true.
        if (isAutoNightModeOn &&
                w .e(this)) {

            // The colour is read from resources directly.
            toolbar.setBackgroundColor ( getResources ().getColor ( R.color.black  ) );

        }

        a ( toolbar );
        if ( o () != null ) {
            o ().c ( true );
            o ().d ( true );
            o ().f ( true );
            o ().a ( R.drawable.chevron_left );
        }

    }

    @Override public void onResume ( ) {
        super.onResume ( );


        // Setup blockedHours arraylist
            blockedHours = PreferencesUtility . getBlockedHours ( this , "blocked_hours_keywords" );

    }

}
