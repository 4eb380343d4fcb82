package com.ralreto.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Category;
import org.junit.Test;

/** The scheduler's limit on viewer runs, as its executors take and give back their slots. */
public class OZSemaphoreTest {

	@Test(timeout = 5000)
	public void slotsAreTakenAndGivenBackWhileARunWaitsForHeap() throws Exception {
		final OZSemaphore semaphore = new OZSemaphore(2);
		final CountDownLatch warned = new CountDownLatch(1), done = new CountDownLatch(1);
		// the run's warning that it waits for heap; when the test is done, it ends the run
		final Category log = new Category("viewer") {
			public void warn(Object message) {
				warned.countDown();
				try {
					done.await();
				} catch (InterruptedException e) {
				}
				throw new IllegalStateException("done");
			}
		};
		// a limit of 0 percent: the heap is always above it
		Thread waiting = new Thread() {
			public void run() {
				try {
					semaphore.acquire(log, 0);
				} catch (IllegalStateException done) {
				}
			}
		};
		waiting.start();
		warned.await();
		semaphore.acquire();
		assertEquals(1, semaphore.getConCurrentCount());
		semaphore.release();
		assertEquals(0, semaphore.getConCurrentCount());
		done.countDown();
		waiting.join();
	}
}
