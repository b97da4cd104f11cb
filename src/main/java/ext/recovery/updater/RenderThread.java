package ext.recovery.updater;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the target Panel on the SurfaceHolder in a loop until setRunning(false) is called.
 */
final class RenderThread extends Thread {

    private SurfaceHolder holder;
    /**
     * running is volatile, so a setRunning() call from another thread is seen by the loop.
     */
    private volatile boolean running = false;
    private Panel drawer;
    final Panel panel;

    public RenderThread(Panel paramPanel, SurfaceHolder parHolder, Panel parDrawer) {
        panel = paramPanel;
        holder = parHolder;
        drawer = parDrawer;
    }

    /**
     * setTarget() swaps the surface and the drawer that later frames use.
     */
    public final void setTarget(SurfaceHolder parHolder, Panel parDrawer) {
        holder = parHolder;
        drawer = parDrawer;
    }

    public final void setRunning(boolean parRun) {
        running = parRun;
    }

    @Override
    public final void run() {
        while (running) {
            Canvas canvas = null;
            try {
                // While the surface is invalid, lockCanvas returns null and the loop retries at
                // once without pausing.
                canvas = holder.lockCanvas(null);
                // no canvas while the surface is not valid
                if (canvas == null)
                    continue;
                // Drawing holds the holder's monitor, so other code that synchronizes on the same
                // holder waits for the frame.
                synchronized (holder) {
                    drawer.onDraw(canvas);
                }
            } finally {
                // The canvas is posted only if it was locked, and the finally block runs even when
                // the loop continues.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }
}
