/*
 * Receives the parsed video links for VideoPlayerActivity and picks the quality to play. It first
 * takes an SD link as the fallback url, then, if HD was requested and there is more than one link,
 * picks the first HD entry, marks HD as available and shows the HD menu item. Every other case,
 * including a parser error, calls selectQuality with null.
 */
package app.base;

import android.view.Menu;
import android.view.MenuItem;

import app.browser.support.VideoLinkParser;
import app.sortable.SortableLabel;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class VideoUrlListener implements VideoLinkParser.ResultListener {
    public final VideoPlayerActivity owner;

    @Override // app.browser.support.VideoLinkParser.ResultListener
    public void onResults(ArrayList<SortableLabel> vidURL, boolean includeHd) {
        // The SD link found plays when no HD is chosen and the screen was given no url of its own.
        for (SortableLabel model : vidURL) {
            // Once videoUrl is set it is no longer null, so only the first SD entry is kept; for
            // example [SD a, SD b] leaves videoUrl as a.
            if ("SD".equals(model.label) && this.owner.videoUrl == null) {
                this.owner.videoUrl = model.description;
            }
        }
        // With only one link, even one labelled HD, this branch is skipped and no HD option is
        // offered.
        if (includeHd && vidURL.size() > 1) {
            VideoPlayerActivity videoPlayerActivity = this.owner;
            Objects.requireNonNull(videoPlayerActivity);
            Iterator<SortableLabel> it = vidURL.iterator();
            while (it.hasNext()) {
                SortableLabel model = it.next();
                if ("HD".equals(model.label)) {
                    // hasHdUrl is set even when the menu does not exist, so the flag still records
                    // that HD is available.
                    videoPlayerActivity.hasHdUrl = true;
                    Menu menu = videoPlayerActivity.optionsMenu;
                    // When optionsMenu is null, the HD item is not shown from here.
                    if (menu != null) {
                        MenuItem findItem = menu.findItem(R.id.hd_video);
                        findItem.setVisible(true);
                    }
                    // For example, [SD a, HD b] with includeHd true sets videoUrl to a if it was
                    // null, shows the HD item and plays b.
                    videoPlayerActivity.selectQuality(model);
                    return;
                }
            }
            // If no entry is labelled HD, the default quality is chosen with null.
            videoPlayerActivity.selectQuality(null);
            return;
        }
        VideoPlayerActivity videoPlayerActivity2 = this.owner;
        // Reached when includeHd is false or there are fewer than two links.
        videoPlayerActivity2.selectQuality(null);
    }

    @Override // app.browser.support.VideoLinkParser.ResultListener
    public void onError() {
        VideoPlayerActivity videoPlayerActivity = this.owner;
        // On a parser error no list is read, so videoUrl is left as it was before
        // selectQuality(null) runs.
        videoPlayerActivity.selectQuality(null);
    }

    public VideoUrlListener(VideoPlayerActivity videoPlayerActivity) {
        this.owner = videoPlayerActivity;
    }
}
