// Stand-in for the drag-dismiss-activity library (xyz.klinker.android.drag_dismiss), written for this project (no registry serves the library).
package xyz.klinker.android.drag_dismiss.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peldevia.maki.R;

import xyz.klinker.android.drag_dismiss.delegate.DragDismissDelegate;

/**
 * A screen of a status bar, a toolbar with a back arrow and the content that
 * {@link #onCreateContent} gives, with a progress bar over it (hidden at first). The drag
 * gesture is left out: back and the arrow close the screen.
 */
public abstract class DragDismissActivity extends AppCompatActivity {
    public final DragDismissDelegate delegate = new DragDismissDelegate();

    public abstract View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        delegate.statusBar = new View(this);
        delegate.statusBar.setId(R.id.dragdismiss_status_bar);
        root.addView(delegate.statusBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)));
        delegate.toolbar = new Toolbar(this);
        root.addView(delegate.toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        delegate.toolbarShadow = new View(this);
        delegate.toolbarShadow.setBackgroundColor(Color.argb(0x33, 0, 0, 0));
        root.addView(delegate.toolbarShadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));
        delegate.content = new FrameLayout(this);
        root.addView(delegate.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(delegate.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        delegate.progressBar = new ProgressBar(this);
        delegate.progressBar.setVisibility(View.GONE);
        delegate.content.addView(delegate.progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        delegate.content.addView(onCreateContent(getLayoutInflater(), delegate.content, savedInstanceState), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
