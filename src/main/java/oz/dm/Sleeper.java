package oz.dm;

/**
 * Waits between polls of data that another thread is still writing: each Sleep waits longer than
 * the one before, up to a limit, and Init starts the waits over once data has arrived.
 */
public class Sleeper
{
	private static final long FIRST_WAIT = 1;
	private static final long LONGEST_WAIT = 100;

	private long wait = FIRST_WAIT;

	public void Init()
	{
		wait = FIRST_WAIT;
	}

	public void Sleep()
	{
		try {
			Thread.sleep(wait);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller's loop can see it; the wait still doubles.
			Thread.currentThread().interrupt();
		}
		// Waits run 1, 2, 4 ... 64 ms, then 100 ms from then on.
		wait = Math.min(wait * 2, LONGEST_WAIT);
	}
}
