package app.browser.support;

import android.view.MenuItem;

/**
 * Adapts a function into a menu item click listener.
 */
public final class MenuItemClickAdapter implements a.g.a.f.a_2.d {

    public final m.n.b.l_2 listener;

    public MenuItemClickAdapter(m.n.b.l_2 listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Object result = listener.c(item);
        // The function must return a Boolean; null fails on unboxing, and any other type fails the
        // cast.
        return (Boolean) result;
    }
}
