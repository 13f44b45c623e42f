// Stand-in for the drag-dismiss-activity library (xyz.klinker.android.drag_dismiss), written for this project (no registry serves the library).
package xyz.klinker.android.drag_dismiss.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** A drag-dismiss screen whose content is a RecyclerView that the subclass sets up. */
public abstract class DragDismissRecyclerViewActivity extends DragDismissActivity {

    public abstract void setupRecyclerView(RecyclerView recyclerView);

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    public void showProgressBar() {
        delegate.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        delegate.progressBar.setVisibility(View.GONE);
    }
}
