/*
 * Test support: lets the app's background threads (HTTP, downloads, sockets) work while the main
 * looper runs what they post, as the program does on a device.
 */
package standin;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class Wait {
	private Wait() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for the given time of the app's clock (posted delays included). */
	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
