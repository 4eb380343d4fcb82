package oz.scheduler.run;

import com.ralreto.util.OZSemaphore;

import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Category;

import oz.scheduler.idletime.OZSchedulerIdleTimeHandler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.TaskInfo;

/**
 * Task Manager object that refers task groups and synchronizes the group.
 */

public class TaskManager extends Thread {

	private static Category logger = null;
	private static Category monitorLogger = Category.getInstance("scheduler_monitor");

	private Vector taskGroups;
	private TaskQueue taskQueue;
	private static Vector processes = new Vector();

	public static void addProcess(Process process) {
		processes.add(process);
	}

	public static boolean removeProcess(Process process) {
		return processes.remove(process);
	}

	/**
	 * Removes from the front until empty, so a process registered during shutdown is still
	 * destroyed.
	 */
	public static void destroyProcesses() {
		Object[] keys = null;
		Process process = null;
		while (processes.size() > 0) {
			process = (Process) processes.remove(0);
			System.out.println("Destory process :" + process);
			process.destroy();
		}
		monitorLogger.info("Scheduler server is close.");
	}

	/**
	 * Joins the report names of a task with "_" into the stem of its task file name, for example
	 * "a.ozr" and "b.ozr" give "a.ozr_b.ozr".
	 */
	public static String joinCategoryNames(String[] names) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			joined.append(i > 0 ? "_" : "").append(names[i]);
		}
		return joined.toString();
	}

	private boolean running = true;

	/**
	 * Clears the flag and wakes the loop from its wait so it exits without sleeping out the
	 * 40-second interval.
	 */
	public void shutdown() {
		running = false;
		synchronized (taskGroups) {
			taskGroups.notify();
		}

		destroyProcesses();
	}

	public static OZSemaphore semaphore = null;

	/**
	 * The semaphore is static and replaced on each construction, so the most recently built
	 * manager sets the concurrency limit for all dispatchers.
	 */
	public TaskManager(Vector groups, TaskQueue queue, int maxThread) {
		taskGroups = groups;
		taskQueue = queue;
		logger = Category.getInstance("PeriodicallyCheck");
		semaphore = new OZSemaphore(maxThread);
	}

	public void run() {
		TaskExecutor.initialize(taskGroups);
		boolean checkIdleTime = true;
		// The whole loop holds the groups lock and releases it only inside wait(), so shutdown's
		// notify can run only then.
		synchronized (taskGroups) {
			Vector task;
			TaskInfo taskInfo;
			while (running) {
				// Recompute the next run time of every task when required.
				if (TaskInfo.isInFuture()) {
					for (int i = 0; i < taskGroups.size(); i++) {
						task = (Vector) taskGroups.elementAt(i);
						// Element 0 of each group is skipped; tasks start at index 1.
						for (int j = 1; j < task.size(); j++)
							((TaskInfo) task.elementAt(j)).resetNextTime();
					}
				}

				for (int i = 0; i < taskGroups.size(); i++) {
					task = (Vector) taskGroups.elementAt(i);
					// index 0 holds no task
					for (int j = 1; j < task.size(); j++) {
						taskInfo = (TaskInfo) task.elementAt(j);
						int status = taskInfo.checkRunState();
						// Start a task.
						if (status == 1) {

							logger.debug("TaskExcute[" + taskInfo.fileName + "] is started.");
							taskInfo.setState('R');
							taskQueue.addTask(taskInfo);
							checkIdleTime = false;
							
						} else if (status < 0) {
							
							// Delete a task information file if a task will not execute anymore.
							if (!taskInfo.deleteFile()) {
								logger.error("[fileName : " + taskInfo.filePath	+ "] Can't delete a task-info file.");
							}
							
							// Step back after removal so the element shifted into slot j is not
							// skipped.
							task.removeElementAt(j);
							j--;
							logger.info( "%% Because Task [" + taskInfo.fileName + "] has no more scheduled running time, task is deleted. %%");
						}
					}
				}

				// Idle-Time 관련작업
				if (	checkIdleTime && 													// Check current task state                    
						(semaphore.getConCurrentCount() == 0) && 							// Is there no running Process?
						(PropertiesManager.getOZSchedulerIdleTime() != null) && 			// Idle-Time configured
						(PropertiesManager.getIdleTime() > 0)) {
					
					long curTime = System.currentTimeMillis();
					long preIdleExe = PropertiesManager.getIdleTime();
					
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					if (	(PropertiesManager.getIdleTimeActive() == false) && 									// Is Idle-Time job not running?
							(preIdleExe+(PropertiesManager.getIdleTimeOvertime() * 1000)) < curTime) {	// Is time greater than Overtime?

						// Stamped before the handler starts so the next pass does not launch a
						// second handler.
						PropertiesManager.setIdleTime(System.currentTimeMillis()); 	// set idle time start time
						
						//  working on idle time task
						OZSchedulerIdleTimeHandler idleTimeHandler = new OZSchedulerIdleTimeHandler(logger);
						new Thread(idleTimeHandler).start();
					}
				}

				
				// Reset so the next pass decides idle state from that pass's own results.
				checkIdleTime = true;
				
				try {
					// Re-check the tasks every 40 seconds.
					taskGroups.wait(40000);
				} catch (InterruptedException ie) {
					logger.error(ie);
				}
			}
		}
	}
}
