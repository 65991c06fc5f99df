package pl.caltenex.ebooki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import standin.Wait;

/**
 * Test support: a finger on a view, stopping before it lifts (so no fling), with the screen
 * redrawn after each event as a device does.
 */
public final class Touch {
	private final View view;
	private long down;

	public Touch(View view) {
		this.view = view;
		frame();
	}

	/** Draws the view once, as the next screen frame. */
	void frame() {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void send(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) down = now;
		MotionEvent e = MotionEvent.obtain(down, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	/** Presses at (x, y). */
	Touch down(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		return this;
	}

	/** Keeps the finger still for ms (long enough for a long press at 1000). */
	Touch hold(long ms) {
		Wait.idleFor(ms);
		frame();
		return this;
	}

	/** Moves in steps of 20 px to (x, y). */
	Touch moveTo(float fromX, float fromY, float x, float y) {
		int steps = (int) Math.max(1, Math.max(Math.abs(x - fromX), Math.abs(y - fromY)) / 20);
		for (int i = 1; i <= steps; i++) {
			Wait.idleFor(50);
			send(MotionEvent.ACTION_MOVE, fromX + (x - fromX) * i / steps, fromY + (y - fromY) * i / steps);
		}
		return this;
	}

	/** Lifts the finger at (x, y). */
	Touch up(float x, float y) {
		Wait.idleFor(200);
		send(MotionEvent.ACTION_MOVE, x, y);
		Wait.idleFor(200);
		send(MotionEvent.ACTION_UP, x, y);
		return this;
	}

	/** A horizontal swipe at mid height. */
	Touch swipe(float fromX, float toX) {
		float y = view.getHeight() / 2f;
		return down(fromX, y).moveTo(fromX, y, toX, y).up(toX, y);
	}

	/** Two fingers around (x, y) moving apart from gap to wide px. */
	public Touch pinch(float x, float y, float gap, float wide) {
		long start = SystemClock.uptimeMillis();
		for (int i = 0, n = 6; i <= n + 1; i++) {
			float half = (gap + (wide - gap) * Math.min(i, n) / n) / 2;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == n + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[i == 0 ? 1 : 2];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[props.length];
			for (int p = 0; p < props.length; p++) {
				props[p] = new MotionEvent.PointerProperties();
				props[p].id = p;
				props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = p == 0 ? x - half : x + half;
				coords[p].y = y;
				coords[p].pressure = 1;
				coords[p].size = 1;
			}
			Wait.idleFor(50);
			MotionEvent e = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
			frame();
		}
		return up(x - wide / 2, y);
	}

	/** A short tap. */
	Touch tap(float x, float y) {
		return down(x, y).up(x, y);
	}
}
