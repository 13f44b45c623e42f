// Stand-in for the drag-dismiss-activity library (xyz.klinker.android.drag_dismiss), written for this project (no registry serves the library).
package xyz.klinker.android.drag_dismiss.delegate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

/** The views a drag-dismiss screen is built of: status bar, toolbar with its shadow, content and progress bar. */
public class DragDismissDelegate {
    public View statusBar;
    public Toolbar toolbar;
    public View toolbarShadow;
    public FrameLayout content;
    public ProgressBar progressBar;
}
