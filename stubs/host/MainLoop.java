/*
 * The phone's main loop, for the Robolectric host: the game's own clocks (System.nanoTime,
 * currentTimeMillis, java.util.Timer and its drawing thread) run on real time, while the main
 * looper and the media players follow Robolectric's clock. This loop sleeps and then idles the
 * main looper by the real time that has passed, so the two stay in step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class MainLoop {
	private static final int STEP_MILLIS = 5;
	private final long start = System.nanoTime();
	private long idled = 0;

	/** Runs the loop for the given real time. */
	public void run(long millis) {
		runUntil(() -> false, millis);
	}

	/**
	 * Runs the loop until the condition holds, at most for the given real time, and returns the
	 * condition. The looper is idled once more before returning, so that what the caller does next
	 * happens with Robolectric's clock at real time.
	 */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = elapsed() + millis;
		boolean met;
		// Unlike a phone's looper, which runs by itself, the main looper advances only inside this
		// loop, in steps of about 5 ms of real time.
		while (!(met = condition.getAsBoolean()) && elapsed() < end) {
			try {
				Thread.sleep(STEP_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			idle();
		}
		idle();
		return met;
	}

	/** Idles the main looper by the real time since the last idle. */
	private void idle() {
		long now = elapsed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
		idled = now;
	}

	private long elapsed() {
		return (System.nanoTime() - start) / 1000000;
	}
}
