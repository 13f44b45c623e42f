package app.core.heads;

import android.view.View;

/**
 * What a chat head shows when it is selected in the expanded overlay.
 */
public interface OverlayContent {
    View getView();
}
