package app.core.heads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The heads of a {@link Bubble}: each item has a key, the small view shown as the head and the
 * content shown when the head is selected. Subclasses hold the items and call
 * {@link #notifyDataChanged()} after changing them.
 */
public abstract class BubbleAdapter {

    public final List<Runnable> observers = new ArrayList<>();

    public abstract Item findItem(Key key);

    public abstract Item getItem(int position);

    public abstract int getCount();

    /**
     * Tells every bubble showing this adapter to show the items again.
     */
    public void notifyDataChanged() {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }

    public static class Item {
        public final Key key;
        public final View view;
        public final OverlayContent content;

        public Item(Key key, View view, OverlayContent content) {
            this.key = key;
            this.view = view;
            this.content = content;
        }
    }

    public static class Key {
        public final String value;

        public Key(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key)) return false;
            Key other = (Key) o;
            return value == null ? other.value == null : value.equals(other.value);
        }

        @Override
        public int hashCode() {
            return value == null ? 0 : value.hashCode();
        }
    }
}
