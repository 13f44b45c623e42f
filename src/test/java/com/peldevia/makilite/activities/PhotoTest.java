package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Photo of a link: the toolbar's menu opens the sheet, whose copy entry puts the photo's link on the clipboard and whose save entry asks for storage. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void theSheetCopiesThePhotosLink() {
        String link = "https://127.0.0.1:1/photo.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photo.class).putExtra("link", link);
        Photo activity = Robolectric.buildActivity(Photo.class, intent).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        BottomSheetLayout bottomSheet = activity.findViewById(R.id.bottomsheet);
        assertTrue(bottomSheet.isSheetShowing());

        MenuSheetView sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        ListView items = (ListView) sheet.getChildAt(1);
        assertEquals(R.id.photo_link, ((android.view.MenuItem) items.getAdapter().getItem(0)).getItemId());
        items.performItemClick(null, 0, 0);
        assertFalse(bottomSheet.isSheetShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());

        // Saving asks for the storage the download needs
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        items = (ListView) sheet.getChildAt(1);
        assertEquals(R.id.photo_save, ((android.view.MenuItem) items.getAdapter().getItem(1)).getItemId());
        assertEquals(R.id.photo_share, ((android.view.MenuItem) items.getAdapter().getItem(2)).getItemId());
        items.performItemClick(null, 1, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
