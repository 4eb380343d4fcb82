package com.ralreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	@Test(timeout = 5000)
	public void unlockLetsEveryWaiterThatFitsRun() throws Exception {
		final OZSemaphore semaphore = new OZSemaphore(3);
		final CountDownLatch running = new CountDownLatch(3), done = new CountDownLatch(1);
		semaphore.lock();
		Thread[] runs = new Thread[3];
		for (int i = 0; i < runs.length; i++) {
			runs[i] = new Thread() {
				public void run() {
					semaphore.acquire();
					running.countDown();
					try {
						done.await();
					} catch (InterruptedException e) {
					}
					semaphore.release();
				}
			};
			runs[i].start();
		}
		// the lock and the three runs have entered; the runs wait for a slot
		while (semaphore.getWaitQueueCount() != 1) {
			Thread.sleep(10);
		}
		semaphore.unlock();
		assertTrue(running.await(3, TimeUnit.SECONDS));
		assertEquals(3, semaphore.getConCurrentCount());
		done.countDown();
		for (int i = 0; i < runs.length; i++) {
			runs[i].join();
		}
		assertEquals(0, semaphore.getConCurrentCount());
	}
}
