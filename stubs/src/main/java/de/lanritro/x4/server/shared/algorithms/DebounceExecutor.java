// Stand-in for the host server: runs a task once after a burst of requests. Each request postpones the run to
// `delay` after it, but never later than `maxDelay` after the first request not yet served. Runs happen one at a
// time on the executor's own daemon thread; a failing run is logged. awaitIdle() waits until no run of any
// DebounceExecutor is pending or running (for tests, like RepositoryRegistry.awaitAsync()).
package de.lanritro.x4.server.shared.algorithms;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebounceExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(DebounceExecutor.class);
	private static final Object IDLE = new Object();
	private static int pendingRuns;

	private final Runnable task;
	private final long delayNanos;
	private final long maxDelayNanos;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "debounce-executor");
		thread.setDaemon(true);
		return thread;
	});

	private long firstRequest;
	private ScheduledFuture<?> scheduled;

	public DebounceExecutor(Runnable task, Duration delay, Duration maxDelay) {
		this.task = task;
		this.delayNanos = delay.toNanos();
		this.maxDelayNanos = maxDelay.toNanos();
	}

	public synchronized void debouncedExecute() {
		long now = System.nanoTime();
		if (scheduled == null || !scheduled.cancel(false)) {
			// nothing pending (the last run started or finished): a new burst
			firstRequest = now;
			synchronized (IDLE) {
				pendingRuns++;
			}
		}
		long runAt = Math.min(now + delayNanos, firstRequest + maxDelayNanos);
		scheduled = scheduler.schedule(this::run, Math.max(0, runAt - now), TimeUnit.NANOSECONDS);
	}

	private void run() {
		try {
			task.run();
		} catch (RuntimeException e) {
			LOGGER.error("Debounced task failed", e);
		} finally {
			synchronized (IDLE) {
				pendingRuns--;
				IDLE.notifyAll();
			}
		}
	}

	public static void awaitIdle() throws InterruptedException {
		synchronized (IDLE) {
			while (pendingRuns > 0) {
				IDLE.wait();
			}
		}
	}
}
