/*
 * Wraps a Kotlin function so a bottom-sheet menu can call it on item clicks, returning the
 * function's Boolean as the handled flag.
 */
package app.browser.support;

import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a function into a menu item click listener.
 */
public final class MenuItemClickAdapter implements MenuSheetView.OnMenuItemClickListener {

    public final Function1<MenuItem, Boolean> listener;

    public MenuItemClickAdapter(Function1<MenuItem, Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Object result = listener.invoke(item);
        // The cast unboxes the result, so the function must return a non-null Boolean; a null
        // result throws NullPointerException here.
        return (Boolean) result;
    }
}
