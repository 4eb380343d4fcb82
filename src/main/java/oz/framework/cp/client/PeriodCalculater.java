/*
 * Keeps the latest start and end times, and on each calculate call measures the gaps to the
 * previous pair. startInterval is the gap between starts and timeDifference the gap between ends.
 * The first call measures against zeros.
 */
package oz.framework.cp.client;

public class PeriodCalculater {
    private long previousStartTime;
    private long startTime;
    private long startInterval ;
    private long previousEndTime;
    private long endTime;
    private long timeDifference;

    public void calculate(long startTime, long endTime) {
        previousStartTime = this.startTime;
        this.startTime = startTime;
        previousEndTime = this.endTime;
        this.endTime = endTime;
        startInterval = this.startTime - previousStartTime;
        timeDifference = this.endTime - previousEndTime;
    }

    /**
     * Calls with (100,150) then (130,210) give interval 30 and difference 60, so 2.0; a gap of
     * zero or less returns 0.
     */
    public double getAverageTime() {
        return (startInterval > 0) ? ((double) timeDifference / startInterval) : 0;
    }

    /**
     * Returns the raw start gap as a double, with no division.
     */
    public double getThroughput() {
        return (double) startInterval;
    }

    public long getTimeDifference() {
        return timeDifference;
    }

}
