package app.core.heads;

import android.graphics.Point;

/**
 * Where the collapsed head rests: against the left (side 0) or right (side 1) screen edge, at a
 * height given as a fraction of the screen height.
 */
public class DockHelper {
    public final Bubble bubble;
    public final int tabSize;
    public final DockParams params;

    public DockHelper(Bubble bubble, int tabSize, DockParams params) {
        this.bubble = bubble;
        this.tabSize = tabSize;
        this.params = params;
    }

    /**
     * The centre of the docked head, in screen pixels; it stays fully on screen.
     */
    public Point getPosition() {
        int width = bubble.screen.getScreenWidth();
        int height = bubble.screen.getScreenHeight();
        int half = tabSize / 2;
        int x = params.side == 0 ? half : width - half;
        int y = (int) (params.y * height);
        y = Math.max(half, Math.min(height - half, y));
        return new Point(x, y);
    }

    public static class DockParams {
        public final int side;
        public final float y;

        public DockParams(int side, float y) {
            this.side = side;
            this.y = y;
        }
    }
}
