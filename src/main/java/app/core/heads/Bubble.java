package app.core.heads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.heads.overlay.OverlayWindow;

import com.peldevia.maki.R;

/**
 * The chat-head overlay: one full-screen window holding the floating head, the expanded row of
 * heads with the selected content, and the exit target shown while the head is dragged. Its
 * {@link HoverController} decides what shows; collapsed, the window lets touches through.
 */
public class Bubble extends FrameLayout {
    public final TouchHandler touchHandler;
    public final OverlayWindow overlayWindow;
    public final int tabSize;
    public final View scrim;
    public final LinearLayout panel;
    public final LinearLayout row;
    public final FrameLayout content;
    public final Screen screen;
    public final HoverController controller;
    public final ExpandedPanel mExpanded = new ExpandedPanel();

    /**
     * The state in control of the bubble.
     */
    public BubbleHost state;
    /**
     * True once the bubble is in its window.
     */
    public boolean attached;
    public boolean expanded;
    public BubbleAdapter menu;
    public BubbleAdapter.Key selectedSection;
    public DockHelper dock;
    public ExitListener exitListener;

    public final Runnable menuObserver = new Runnable() {
        @Override
        public void run() {
            Bubble.this.controller.refresh();
        }
    };

    public Bubble(Context context, TouchHandler touchHandler, OverlayWindow overlayWindow, DockHelper.DockParams dockParams) {
        super(context);
        this.touchHandler = touchHandler;
        this.overlayWindow = overlayWindow;
        tabSize = getResources().getDimensionPixelSize(R.dimen.hover_tab_size);
        dock = new DockHelper(this, tabSize, dockParams);
        setFocusableInTouchMode(true);

        // Dims the screen behind the expanded heads; a tap on it collapses them.
        scrim = new View(context);
        scrim.setBackgroundColor(0x99000000);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(v -> Bubble.this.controller.collapse());
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setVisibility(GONE);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ExitView exitView = new ExitView(context, getResources().getDimensionPixelSize(R.dimen.hover_exit_radius));
        exitView.setVisibility(GONE);
        addView(exitView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screen = new Screen(this, exitView);

        controller = new HoverController(this);
        addView(controller.tab, new LayoutParams(tabSize, tabSize));
        state = controller;
    }

    public void setOnExitListener(ExitListener listener) {
        exitListener = listener;
    }

    /**
     * Shows these heads; the bubble follows their later changes.
     */
    public void setMenu(BubbleAdapter adapter) {
        if (menu != null) {
            menu.observers.remove(menuObserver);
        }
        menu = adapter;
        adapter.observers.add(menuObserver);
        controller.refresh();
    }

    /**
     * Expanded, the window takes touches and keys (typing in a conversation).
     */
    public void expand() {
        expanded = true;
        setTouchable(true);
    }

    /**
     * Collapsed, the window lets touches and keys through to the screen below.
     */
    public void collapse() {
        expanded = false;
        setTouchable(false);
    }

    public void setTouchable(boolean touchable) {
        if (!attached || !(getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (touchable) {
            params.flags &= ~flags;
        } else {
            params.flags |= flags;
        }
        overlayWindow.windowManager.updateViewLayout(this, params);
        if (touchable) {
            requestFocus();
        }
    }

    public ExpandedPanel getmExpanded() {
        return mExpanded;
    }

    /**
     * Takes the bubble and its touch area off the screen for good.
     */
    public void release() {
        touchHandler.deactivate();
        if (menu != null) {
            menu.observers.remove(menuObserver);
        }
        if (attached) {
            overlayWindow.windowManager.removeView(this);
            attached = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (expanded && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The focused head's page answers Back first (its own key listener); else it collapses.
            if (super.dispatchKeyEvent(event)) {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                controller.collapse();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The expanded heads: {@link #add} opens a head there.
     */
    public class ExpandedPanel {
        /**
         * Shows the heads again and opens this one, expanded.
         */
        public void add(BubbleAdapter.Item item) {
            controller.refresh();
            controller.expand(item.key);
        }
    }

    /**
     * The screen the bubble covers.
     */
    public static class Screen {
        public final FrameLayout container;
        public final ExitView exitView;

        public Screen(FrameLayout container, ExitView exitView) {
            this.container = container;
            this.exitView = exitView;
        }

        public int getScreenWidth() {
            int width = container.getWidth();
            return width > 0 ? width : container.getResources().getDisplayMetrics().widthPixels;
        }

        public int getScreenHeight() {
            int height = container.getHeight();
            return height > 0 ? height : container.getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * The exit target: a circle near the bottom centre. A head dropped inside it closes the bubble.
     */
    public static class ExitView extends View {
        public final int radius;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ExitView(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        public Point getCenter() {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            return new Point(width / 2, height - 2 * radius);
        }

        /**
         * True when the point (screen pixels) is within the target's radius.
         */
        public boolean isInExitRegion(Point point) {
            Point center = getCenter();
            double distance = Math.hypot(point.x - center.x, point.y - center.y);
            return distance <= radius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Point center = getCenter();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xCC000000);
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 10f);
            paint.setColor(Color.WHITE);
            float arm = radius / 3f;
            canvas.drawLine(center.x - arm, center.y - arm, center.x + arm, center.y + arm, paint);
            canvas.drawLine(center.x - arm, center.y + arm, center.x + arm, center.y - arm, paint);
        }
    }
}
