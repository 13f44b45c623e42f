/*
 * Robolectric tests of two list screens. Favourites are seeded in storage under simple_pins, then
 * opened, searched, reordered and one removed, and the stored order is checked after pause.
 * Keywords are reached from the Facebook settings; three are added and two removed, by tap with
 * confirmation and by long press. The stored list is then checked, and storage changed behind the
 * screen is expected to show after resume.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.support.WebDataStore;
import app.common.model.BookmarkItem;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.activities.FavoritesActivity;
import com.peldevia.makibase.activities.SettingsActivity;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.preferences.KeywordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;

/** The favourites list and the keyword lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Appends ';' after each title, so an empty list gives an empty string and a wrong order shows
     * plainly in the failed assert.
     */
    private static String titles(ArrayList<BookmarkItem> pins) {
        StringBuilder text = new StringBuilder();
        for (BookmarkItem pin : pins) text.append(pin.title).append(';');
        return text.toString();
    }

    @Test
    public void favouritesOpenRemoveReorderFilterAndSaveOnPause() {
        WebDataStore.saveBookmarks(new ArrayList<>(Arrays.asList(
                new BookmarkItem("Groups", "https://touch.facebook.com/groups"),
                new BookmarkItem("Chat", "https://www.facebook.com/messages/t/100"),
                new BookmarkItem("Blog", "https://example.org/blog"))), context, "simple_pins");
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(context, FavoritesActivity.class).putExtra("preferenceKey", "simple_pins")).setup();
        FavoritesActivity favorites = controller.get();
        RecyclerView list = favorites.findViewById(R.id.recycler_view);
        Ui.layout(list);

        // Expected screens for the three seeded rows in order: the touch.facebook.com page, the
        // messages address, then the outside blog, whose address is passed as the intent data.
        String[] opens = {TemplateActivity.class.getName(), MessengerActivity.class.getName(), MakiBrowser.class.getName()};
        Intent opened = null;
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.bookmark_holder).performClick();
            opened = shadowOf(favorites).getNextStartedActivity();
            assertEquals(opens[i], opened.getComponent().getClassName());
        }
        assertEquals(Uri.parse("https://example.org/blog"), opened.getData());

        // The options menu may not exist yet under Robolectric, so it is built on a RoboMenu when
        // missing, before search is opened.
        if (favorites.menu == null) favorites.onCreateOptionsMenu(new RoboMenu(favorites));
        favorites.openSearch();
        // The query "BLO" finds "Blog", so the filter ignores case.
        favorites.searchView.setQuery("BLO", true);
        assertEquals("Blog;", titles(favorites.pinsAdapt.pins));
        // Selecting the search item again ends the search, and the adapter holds all three pins
        // once more.
        favorites.onOptionsItemSelected(favorites.menu.findItem(R.id.ic_search));
        assertEquals(3, favorites.pinsAdapt.getItemCount());

        // Moving item 0 to position 1 gives Chat, Groups, Blog. Removing row 2 after the
        // confirmation drops Blog, which leaves the order checked after pause.
        favorites.pinsAdapt.onItemMove(0, 1);
        Ui.layout(list);
        list.getChildAt(2).findViewById(R.id.remove_pin).performClick();
        Ui.ok();
        controller.pause();
        assertEquals("Chat;Groups;", titles(WebDataStore.loadBookmarks(context, "simple_pins")));
    }

    @Test
    public void keywordsFromTheFacebookSettingsAreAddedRemovedAndSaved() {
        SettingsActivity facebook = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("type", "facebook")).setup().get();
        Ui.pref(facebook, "keyword_post").performClick();
        Intent next = shadowOf(facebook).getNextStartedActivity();
        assertEquals(KeywordsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<KeywordsActivity> controller = Robolectric.buildActivity(KeywordsActivity.class, next).setup();
        KeywordsActivity keywords = controller.get();

        for (String word : new String[]{"spoiler", "ads", "promo"}) {
            keywords.findViewById(R.id.fab).performClick();
            Ui.type(word);
        }
        RecyclerView list = keywords.findViewById(R.id.recycler_view);
        Ui.layout(list);
        // Rows follow the order typed: spoiler, ads, promo. Tapping row 1 and confirming removes
        // ads. Row 1 is then promo, which the long press removes.
        list.getChildAt(1).findViewById(R.id.bookmarkHolder).performClick();
        Ui.ok();
        Ui.layout(list);
        list.getChildAt(1).findViewById(R.id.bookmarkHolder).performLongClick();
        controller.pause();
        assertEquals(Arrays.asList("spoiler"), WebDataStore.loadTitles(context, "post_blocked_keywords"));

        // What is stored when the screen comes back is what it shows.
        WebDataStore.saveTitles(new ArrayList<>(Arrays.asList("spoiler", "rumour")), context, "post_blocked_keywords");
        controller.resume();
        assertEquals(2, keywords.adapter.getItemCount());
    }
}
