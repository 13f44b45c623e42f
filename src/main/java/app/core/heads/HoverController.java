package app.core.heads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Drives a {@link Bubble}: collapsed, the selected head floats docked to a screen edge and can be
 * dragged; a tap expands the bubble into a row of all heads with the selected head's content
 * below; a tap on the selected head, outside the content or Back collapses it again.
 */
public class HoverController extends BubbleHost {
    /**
     * True while the collapsed head rests at its dock; false while it is dragged or expanded.
     */
    public boolean docked;
    public final FloatingTab tab;

    public HoverController(Bubble bubble) {
        super(bubble);
        tab = new FloatingTab(bubble.getContext(), bubble.tabSize);
    }

    @Override
    public void activate() {
        bubble.state = this;
        collapse();
    }

    /**
     * Shows the bubble collapsed: only the selected head, docked, draggable; the rest of the
     * screen gets its touches.
     */
    public void collapse() {
        bubble.collapse();
        bubble.scrim.setVisibility(View.GONE);
        bubble.panel.setVisibility(View.GONE);
        tab.setVisibility(View.VISIBLE);
        updateTabImage();
        tab.setDock(bubble.dock);
        tab.moveTo(bubble.dock.getPosition());
        onDockFinished();
    }

    /**
     * Shows the bubble expanded with {@code section} selected.
     */
    public void expand(BubbleAdapter.Key section) {
        docked = false;
        bubble.touchHandler.deactivate();
        tab.setVisibility(View.GONE);
        bubble.expand();
        bubble.scrim.setVisibility(View.VISIBLE);
        bubble.panel.setVisibility(View.VISIBLE);
        select(section);
    }

    /**
     * A tap on the collapsed head opens it; a tap while expanded closes it.
     */
    public void onTap(BubbleAdapter.Key section) {
        if (bubble.expanded) {
            collapse();
        } else {
            expand(section);
        }
    }

    /**
     * Selects the head with this key and shows its content.
     */
    public void select(BubbleAdapter.Key key) {
        BubbleAdapter menu = bubble.menu;
        if (menu == null || menu.getCount() == 0) {
            return;
        }
        BubbleAdapter.Item item = key == null ? null : menu.findItem(key);
        if (item == null) {
            item = menu.getItem(0);
        }
        bubble.selectedSection = item.key;
        for (int i = 0; i < menu.getCount(); i++) {
            BubbleAdapter.Item other = menu.getItem(i);
            other.view.setAlpha(other.key.equals(item.key) ? 1f : 0.6f);
        }
        View view = item.content.getView();
        if (view.getParent() != bubble.content) {
            bubble.content.removeAllViews();
            detach(view);
            bubble.content.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabImage();
    }

    /**
     * Shows the adapter's heads again, after they changed.
     */
    public void refresh() {
        BubbleAdapter menu = bubble.menu;
        bubble.row.removeAllViews();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.getCount(); i++) {
            final BubbleAdapter.Item item = menu.getItem(i);
            detach(item.view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bubble.tabSize, bubble.tabSize);
            params.setMargins(bubble.tabSize / 8, bubble.tabSize / 8, bubble.tabSize / 8, bubble.tabSize / 8);
            bubble.row.addView(item.view, params);
            item.view.setOnClickListener(v -> {
                if (item.key.equals(bubble.selectedSection)) {
                    collapse();
                } else {
                    select(item.key);
                }
            });
        }
        updateDock();
        select(bubble.selectedSection);
    }

    /**
     * The expanded row of heads lines up on the side the bubble is docked to.
     */
    public void updateDock() {
        bubble.row.setGravity(bubble.dock.params.side == 0 ? Gravity.START : Gravity.END);
    }

    /**
     * The head has reached its dock: the touch area follows it there.
     */
    public void onDockFinished() {
        docked = true;
        if (bubble.attached && !bubble.expanded) {
            bubble.touchHandler.activate(new DragCallback(this), tab.getPosition());
        }
    }

    public void updateTabImage() {
        BubbleAdapter menu = bubble.menu;
        if (menu == null || bubble.selectedSection == null) {
            return;
        }
        BubbleAdapter.Item item = menu.findItem(bubble.selectedSection);
        if (item != null && item.view instanceof ImageView) {
            Drawable drawable = ((ImageView) item.view).getDrawable();
            if (drawable != null && drawable.getConstantState() != null) {
                drawable = drawable.getConstantState().newDrawable();
            }
            tab.setImageDrawable(drawable);
        }
    }

    public static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The collapsed head. Its position is its centre, in screen pixels.
     */
    public static class FloatingTab extends ImageView {
        public final int size;
        public DockHelper dock;

        public FloatingTab(Context context, int size) {
            super(context);
            this.size = size;
            setScaleType(ScaleType.CENTER_CROP);
        }

        public void moveTo(Point center) {
            animate().cancel();
            setTranslationX(center.x - size / 2f);
            setTranslationY(center.y - size / 2f);
        }

        public Point getPosition() {
            return new Point((int) (getTranslationX() + size / 2f), (int) (getTranslationY() + size / 2f));
        }

        public void setDock(DockHelper dock) {
            this.dock = dock;
        }

        /**
         * Glides to the dock, then runs {@code onDocked}.
         */
        public void dock(Runnable onDocked) {
            Point target = dock.getPosition();
            animate().translationX(target.x - size / 2f).translationY(target.y - size / 2f)
                    .setDuration(250).withEndAction(onDocked).start();
        }

        /**
         * Shrinks away, then runs the exit action.
         */
        public void disappear(ExitAction action) {
            animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).withEndAction(() -> {
                setScaleX(1f);
                setScaleY(1f);
                setAlpha(1f);
                action.run();
            }).start();
        }
    }

    /**
     * Connects the touch area of the collapsed head to this controller.
     */
    public static class DragCallback implements TouchHandler.TouchCallback {
        public final HoverController controller;

        public DragCallback(HoverController controller) {
            this.controller = controller;
        }
    }
}
