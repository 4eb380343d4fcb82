package com.ralreto.util;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * count Semaphore.<br>
 */
public class OZSemaphore {
    /**
     * One semaphore per key, shared by every caller that asks with an equal key; entries stay
     * until dispose().
     */
    private static Hashtable instances = new Hashtable();
    private final Object[] notifyLock = new Object[0];

    private static final Object[] instanceLock = new Object[0];
    private final int maxConcurrent;
    private volatile int runningCount;
    private volatile int requestCount;
    private static int maxConcurrentProcess;

    /**
     * get Instance.<br>
     * @return OZSemaphore
     * @param key Object
     */
    public static OZSemaphore getInstance(Object key) {

        // Lookup and insert happen under one lock so two threads asking for a new key get the same
        // instance.
        synchronized (instanceLock) {
            OZSemaphore instance = (OZSemaphore) instances.get(key);
            if (instance == null) {
                instance = new OZSemaphore();
                instances.put(key, instance);
            }
            return instance;
        }
    }

    /**
     * set max Concurrent process.<br>
     * @param value max Concurrent process
     */
    public static void setMaxConcurrentProcess(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("Value must be bigger than 0. ("+value+")");
        }
        maxConcurrentProcess = value;
    }

    /**
     * Standard Constructor.<br>
     */
    private OZSemaphore() {
        // Copies the static limit current at creation; later setMaxConcurrentProcess calls leave
        // existing instances unchanged.
        maxConcurrent = maxConcurrentProcess;
        runningCount = 0;
        requestCount = 0;
    }

    /**
     * Constructor.<br>
     * @param max max Concurrent process
     */
    public OZSemaphore(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException("Value must be bigger than 0. ("+max+")");
        }
        maxConcurrent = max;
        runningCount = 0;
        requestCount = 0;
    }

    /**
     * Release.
     * @param permits Count of release process permission.
     */
    synchronized private void releasePermits(int permits) {
        requestCount--;
        runningCount -= permits;
        // Wakes the threads blocked in acquirePermits once a slot is free; unlock frees several.
        if (runningCount < maxConcurrent) {
            notifyAll();
        }
        // Signals lock() when the count has dropped back to exactly maxConcurrent, meaning every
        // other holder has released.
        if (maxConcurrent == runningCount) {
            synchronized (notifyLock) {
                notifyLock.notify();
            }
        }
    }

    /**
     * Acquire.
     * @param permits Count of permission acquire.
     */
    synchronized private void acquirePermits(int permits) {
        requestCount++;
        // Interrupts are swallowed and the wait resumes, so an acquire cannot be abandoned by
        // interrupting it.
        while (runningCount >= maxConcurrent) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
        runningCount += permits;
    }

    /**
     * Acquire.
     */
    public void acquire() {
        acquirePermits(1);
    }

    /**
     * Acquire.
     * @param category Category Log Output category.
     * @param memoryUtilization Memory use limit(Set the percentage)
     */
    public void acquire(Category category, int memoryUtilization) {
        // Counts 200 ms rounds; the warning is logged only on round 0 of each 300-round cycle.
        int count = 0;
        while (true) {
            double totalmem = (double)Runtime.getRuntime().totalMemory();
            // Used heap, e.g. total 1000, free 300 gives 700, i.e. 70 percent.
            double usedmem =  totalmem - (double)Runtime.getRuntime().freeMemory();
            // Truncated percentage must be strictly below the limit, so 70 percent with a limit of
            // 70 keeps waiting.
            if((int)(usedmem/totalmem*100) < memoryUtilization){
                break;
            }
            if(this.getConCurrentCount() == 0){
                if(count == 0){
                    category.warn("Heap Memory use exceed set limit, the viewer is waiting " +
                        "to be executed. The viewer is running 0.");
                }
            }
            else{
                if(count == 0){
                    category.warn("Heap Memory use exceed set limit, the viewer is waiting " +
                    "to be executed.");
                 }
            }
            try {Thread.sleep(200);count++;
            }catch (InterruptedException ie) {}
            //60秒ごとにGC
            if(count == 300){
                count = 0;
                Runtime.getRuntime().gc();
            }
        }
        // The monitor is taken only here, so releases and other acquires go on while the heap is
        // waited for.
        acquirePermits(1);
    }

    /**
     * Release.
     */
    public void release() {
        releasePermits(1);
    }

    /**
     * lock.
     * The process until max concurrent permission is acquired all is stopped.<br>
     */
    public void lock() {
        // Enters like any acquirer but takes all permits, pushing the count above the limit.
        // Example: limit 3, 2 running gives 5; after two releases the count is 3 and the wait
        // below ends.
        acquirePermits(maxConcurrent);
        synchronized (notifyLock) {
            while (maxConcurrent != runningCount) {
                try {
                    notifyLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * unlock.<br>
     */
    public void unlock() {
        releasePermits(maxConcurrent);
    }

    /**
     * Speculate a lot where the Viewer is currently running.<br>
     * @return int Count accuracy if the speculation is done.<br>
     */
    public int getConCurrentCount() {
        return runningCount;
    }

    /**
     * Speculate a lot of documents under the queuing(queued).<br>
     * @return int Count accuracy if the speculation is done.
     */
    public int getWaitQueueCount() {
        // Requests entered but not yet holding a permit.
        return (requestCount - runningCount);
    }

    /**
     * all Dispose.<br>
     */
    public static void dispose() {
        instances.clear();
    }
}
