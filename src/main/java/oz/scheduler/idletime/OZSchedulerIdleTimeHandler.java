/*
 * Runs the configured idle-time task on its own thread and keeps PropertiesManager's
 * idle-time-active flag raised only while idleTimeProcess runs.
 */
package oz.scheduler.idletime;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

public class OZSchedulerIdleTimeHandler implements Runnable {

    private Category cat = null;
    
    
	public OZSchedulerIdleTimeHandler() {
	}

    public OZSchedulerIdleTimeHandler(Category cat) {
        this.cat = cat;
    }

	public void run() {
		try {
            PropertiesManager.setIdleTimeActive(true);
            PropertiesManager.getOZSchedulerIdleTime().idleTimeProcess(cat);
		} catch (Exception e) {
            cat.error(e.getMessage());
		} finally {
            // Because this is in finally, the flag is lowered even when idleTimeProcess throws.
            PropertiesManager.setIdleTimeActive(false);
		}
	}
}
