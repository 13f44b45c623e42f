/*
 * Lists the blocked links stored by PreferencesUtility in a recycler view, switching to an empty
 * layout when there are none. The adapter's items are written back on every pause and again on
 * destroy. The add button is hidden, and the toolbar turns black only when auto night is on and
 * w.e(this) returns true.
 */
package com.peldevia.makilite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.s.w;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.adapters.BlockedLinksAdapter;
import com.peldevia.makilite.base.BaseActivity;
import com.peldevia.makilite.models.BlockedLink;
import com.peldevia.makilite.utils.PreferencesUtility;

import java.util.ArrayList;

public final class BlockedLinksActivity extends BaseActivity {

    /**
     * Its items list is what onPause and onDestroy save, so edits made through the adapter are
     * what persist.
     */
    public BlockedLinksAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    public ArrayList < BlockedLink > blockedLinks = new ArrayList <> ();

    @Override public void onDestroy ( ) {
      super.onDestroy ( );
        try {

         // Any failure here is swallowed; onPause has already saved the same list before destroy.
         PreferencesUtility.saveBlockedLinks( adapter.items , this );

        } catch (Exception e) {

        }
    }

    @Override public void onPause ( ) {
        super.onPause ( );
        PreferencesUtility.saveBlockedLinks( adapter.items , this );
    }

    @Override public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        // Uses the activity_favorites layout.
        setContentView ( R.layout.activity_favorites );

        FloatingActionButton fab = findViewById ( R.id.fab );

        //Load up blocked links into app
        try {

          // Any exception during loading or view setup is rethrown with its original cause, so
          // the screen does not go on with an unset adapter.
          blockedLinks = PreferencesUtility.getBlockedLinks( this );


            recyclerView = findViewById ( R.id.recycler_view );
            emptyLayout = findViewById ( R.id.empty_layout );
            recyclerView.setLayoutManager ( new LinearLayoutManager ( this ) );
            adapter = new BlockedLinksAdapter ( this , blockedLinks ,  recyclerView  , emptyLayout );
            recyclerView.setAdapter ( adapter );

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Depending on the array size setup view items

        if ( adapter.getItemCount ( )  == 0) {
            recyclerView.setVisibility ( View.GONE );
            emptyLayout.setVisibility ( View.VISIBLE );
        } else {
            recyclerView.setVisibility ( View.VISIBLE );
            emptyLayout.setVisibility ( View.GONE );
        }

        fab.setVisibility ( View.GONE );


        Toolbar toolbar = findViewById (  R.id.toolbar );

        // The string round trip makes isAutoNightModeOn equal to the auto_night preference, which
        // defaults to false.
        final String AutoNightMode = preferences.getBoolean ("auto_night", false)
                ? "auto_night" : "disabled";

        final boolean isAutoNightModeOn =
                AutoNightMode.equals("auto_night");


        if (isAutoNightModeOn &&
            w .e (this)){

            toolbar.setBackgroundColor(b.f.f.a_2.a(this, R.color.black));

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

        // Reloads the stored list into the field on each resume.
        blockedLinks = PreferencesUtility.getBlockedLinks ( this );

    }

}
