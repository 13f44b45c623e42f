/*
 * Drives dragging of a chat head through an invisible touchable window placed over it. A
 * touch-down records the window centre and the finger position. The first move beyond the touch
 * slop starts a drag: it undocks the head and shows the exit target, and later moves shift both
 * the window and the visible tab. On release, a non-drag counts as a tap; otherwise the head
 * either exits, if it is inside the exit region, or docks to the nearer side. activate creates or
 * repositions the window, and deactivate removes it.
 */
package app.heads.overlay;

import app.core.heads.Bubble;
import app.core.heads.DockHelper;
import app.core.heads.ExitAction;
import app.core.heads.ExitCallback;
import app.core.heads.HoverController;
import app.core.heads.TouchHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peldevia.maki.R;

public class DragTouchHandler implements TouchHandler {

    public final Context context;
    public final OverlayWindow overlay;
    public final int exitRadius;
    /**
     * Minimum travel in pixels from the touch-down point before a move counts as a drag.
     */
    public final float touchSlop;

    /**
     * True between activate and deactivate.
     */
    public boolean active;
    /**
     * Centre of the drag window in screen coordinates at touch-down; move deltas are added to it.
     */
    public PointF viewCenter = new PointF();
    public PointF currentPoint = new PointF();
    public PointF touchDownPoint = new PointF();
    /**
     * Set on the first move past the slop; cleared on down, on a drag's up or cancel, and by
     * deactivate.
     */
    public boolean dragging;

    /**
     * Invisible touch window created by activate; null while inactive.
     */
    public View dragView;
    /**
     * Must be a HoverController.DragCallback: every drag start, drag move, up and cancel casts it,
     * so any other callback type throws.
     */
    public TouchHandler.TouchCallback hoverCallback;

    public android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = false;

                    // Window params hold the top-left corner, so adding half the size gives the
                    // centre; e.g. x 100 with width 60 gives centre x 130.
                    WindowManager.LayoutParams downParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
                    Point windowPoint = new Point(downParams.x, downParams.y);
                    PointF position = new PointF(windowPoint.x, windowPoint.y);

                    float halfWidth = dragView.getWidth() / 2.f;
                    float halfHeight = dragView.getHeight() / 2.f;

                    viewCenter = new PointF(position.x + halfWidth, position.y + halfHeight);
                    currentPoint = new PointF(viewCenter.x, viewCenter.y);
                    // Raw coordinates are relative to the screen, so they stay valid while the
                    // window itself moves.
                    touchDownPoint.set(event.getRawX(), event.getRawY());
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float deltaX = event.getRawX() - touchDownPoint.x;
                    float deltaY = event.getRawY() - touchDownPoint.y;

                    // The position follows the finger: a down at raw (200, 300) with centre (130,
                    // 330), then a move to (230, 290), gives current point (160, 320).
                    float newX = viewCenter.x + deltaX;
                    float newY = viewCenter.y + deltaY;
                    currentPoint = new PointF(newX, newY);

                    if (!dragging) {

                        // Straight-line distance; e.g. deltas 3 and 4 give 5, and any distance
                        // under the slop leaves the drag state untouched.
                        double distance = Math.sqrt(Math.pow(deltaY, 2) + Math.pow(deltaX, 2));
                        boolean isTap = distance < touchSlop;
                        if (isTap) {
                            break;
                        }
                    }

                    // The first move past the slop only starts the drag; the window first moves on
                    // the next move event.
                    if (!dragging) {
                        dragging = true;
                        HoverController controller = ((HoverController.DragCallback) hoverCallback).controller;
                        controller.docked = false;
                        controller.bubble.screen.exitView.setVisibility(View.VISIBLE);
                    } else {
                        // Converts the centre back to a top-left corner for the window, truncating
                        // to whole pixels.
                        float viewX = currentPoint.x - (dragView.getWidth() / 2.f);
                        float viewY = currentPoint.y -  (dragView.getHeight() / 2.f);
                        PointF viewPos = new PointF(viewX, viewY);
                        WindowManager.LayoutParams moveParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
                        moveParams.x = (int) viewPos.x;
                        moveParams.y = (int) viewPos.y;
                        overlay.windowManager.updateViewLayout(dragView, moveParams);
                        HoverController controller = ((HoverController.DragCallback) hoverCallback).controller;
                        // The visible tab follows the same centre point, so the touch window and
                        // the head stay aligned.
                        controller.tab.moveTo(new Point((int) currentPoint.x, (int) currentPoint.y));
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    HoverController controller = ((HoverController.DragCallback) hoverCallback).controller;
                    // No drag began, so an up is a tap on the selected section, and a cancel does
                    // nothing.
                    if (!dragging) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            controller.onTap(controller.bubble.selectedSection);
                        }
                        break;
                    }
                    dragging = false;
                    // The exit target is hidden before the region test, which uses the tab's last
                    // position.
                    controller.bubble.screen.exitView.setVisibility(View.GONE);
                    if (controller.bubble.screen.exitView.isInExitRegion(controller.tab.getPosition())) {
                        ExitCallback exitCallback = new ExitCallback(controller);
                        // The tab's disappear animation is given the exit action to run.
                        controller.tab.disappear(new ExitAction(controller, exitCallback));
                    } else {
                        // Dock to the nearer side, nudged vertically towards the middle
                        int tabSize = controller.bubble.getResources().getDimensionPixelSize(R.dimen.hover_tab_size);
                        int screenWidth = controller.bubble.screen.getScreenWidth();
                        int screenHeight = controller.bubble.screen.container.getHeight();
                        Point screenSize = new Point(screenWidth, screenHeight);
                        // The tab position becomes screen ratios: x over the screen width, y over
                        // the container height.
                        float xRatio = (float) controller.tab.getPosition().x / screenSize.x;
                        float yRatio = (float) controller.tab.getPosition().y / screenSize.y;
                        // A ratio right of the middle docks to side 1, and the middle or left
                        // docks to side 0; e.g. x 700 on width 1080 is about 0.65, so side 1.
                        int side = !(xRatio <= 0.5) ? 1 : 0;
                        // Worked values: 0.3 becomes 0.4, 0.8 becomes 0.7, and exactly 0.5 becomes
                        // 0.6.
                        float verticalPosition = yRatio <= 0.5 ? yRatio + 0.1F : yRatio - 0.1F;
                        DockHelper.DockParams dockParams = new DockHelper.DockParams(side, verticalPosition);
                        Bubble bubble = controller.bubble;
                        // A new DockHelper replaces the bubble's dock before the controller and
                        // the tab read it.
                        bubble.dock = new DockHelper(bubble, tabSize, dockParams);
                        controller.updateDock();
                        controller.tab.setDock(controller.bubble.dock);
                        // The tab animates to the dock and is given onDockFinished as its
                        // callback.
                        controller.tab.dock(() -> controller.onDockFinished());
                    }
                    break;
                }

                default:
                    // Other actions are not consumed and change no drag state.
                    return false;
            }
            // Down, move, up and cancel are all consumed, including moves that stay within the
            // slop.
            return true;
        }
    };

    public DragTouchHandler(Context context, OverlayWindow overlayWindow, int exitRadius, float slop) {
        this.context = context;
        this.overlay = overlayWindow;
        this.exitRadius = exitRadius;
        this.touchSlop = slop;
    }

    /**
     * Puts an invisible touch window of the head's size centred on the head, or moves it there.
     */
    @Override
    public void activate(TouchHandler.TouchCallback callback, Point center) {
        hoverCallback = callback;
        // Head size, used both as the window size and to offset its corner from the centre.
        int size = context.getResources().getDimensionPixelSize(R.dimen.hover_tab_size);
        // Reusing the window keeps repeated calls from stacking windows: a second call only
        // repositions it.
        if (dragView == null) {
            dragView = new View(context);
            dragView.setOnTouchListener(touchListener);
            overlay.addOverlay(size, size, true, dragView);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
        // Centre to corner: centre (500, 800) with size 60 gives corner (470, 770); for an odd
        // size the half rounds down.
        params.x = center.x - size / 2;
        params.y = center.y - size / 2;
        overlay.windowManager.updateViewLayout(dragView, params);
        active = true;
    }

    @Override
    public void deactivate() {
        if (dragView != null) {
            // Removing the window and nulling the field lets the next activate create a fresh one.
            overlay.windowManager.removeView(dragView);
            dragView = null;
        }
        dragging = false;
        active = false;
    }

}
