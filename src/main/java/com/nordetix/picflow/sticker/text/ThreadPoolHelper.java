/*
 * Lazily created singleton that wraps one thread pool for background tasks; checkExecutor rebuilds
 * the pool on demand, so submit and getExecutor keep working after shutdown.
 */
package com.nordetix.picflow.sticker.text;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {
	private ThreadPoolHelper() {
	}

	private static ThreadPoolHelper helper = null;
	private ThreadPoolExecutor executor = null;

	private synchronized void checkExecutor() {
		if (executor == null || executor.isShutdown()) {
			// With an unbounded LinkedBlockingQueue the pool never grows past its single core
			// thread, so tasks run one at a time in submission order.
			executor = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
	}

	public static synchronized ThreadPoolHelper getInstance() {
		if (helper == null) {
			helper = new ThreadPoolHelper();
		}
		return helper;
	}

	public void submit(Runnable task) {
		checkExecutor();
		// Queued as it is, so removeTask finds it.
		executor.execute(task);
	}

	public Executor getExecutor() {
		checkExecutor();
		return executor;
	}

	/**
	 * Removes only a task still waiting in the queue; a task that is already running is not
	 * affected.
	 */
	public void removeTask(Runnable task) {
		if (executor != null && !executor.isShutdown()) {
			executor.remove(task);
		}
	}

	public void shutdown() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

}
