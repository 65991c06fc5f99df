/*
 * Repeatedly scrolls the drag controller's list on the creating thread's Handler while a drag sits
 * in an edge zone. start posts the first run, each run reposts itself, and stop removes the
 * pending post.
 */
package pl.caltenex.ebooki.customviews;

import android.os.Handler;

final class AutoScroller implements Runnable {

    final DragAndDropController controller;
    private final int scrollInterval;
    private final float maxSpeed;
    private final float speed;
    private int direction; // 1 = down, -1 = up
    private long lastScrollTime;
    private Handler handler;

    public AutoScroller(DragAndDropController controller, int direction) {
        this.controller = controller;
        this.scrollInterval = 40;
        this.maxSpeed = 600;
        this.handler = new Handler();
        this.direction = direction < 0 ? -1 : 1;
        // 600dp per second converted to pixels: at density 2 this is 1200 px/s.
        this.speed = controller.dpToPx(maxSpeed);
    }

    public final AutoScroller start() {
        lastScrollTime = System.currentTimeMillis();
        handler.postDelayed(this, scrollInterval);
        return this;
    }

    public final void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        final int scrollTime = (int) (now - lastScrollTime);
        // Distance follows real elapsed time, so late callbacks scroll further: 1200 px/s over 40
        // ms gives 48 px.
        final int scrollAmount = (int) (direction * speed * scrollTime / 1000);
        lastScrollTime = now;
        controller.listView.smoothScrollBy(scrollAmount, 0);
        handler.postDelayed(this, scrollInterval);
    }
}
