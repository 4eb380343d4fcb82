package oz.scheduler.run;

import java.util.Vector;

import oz.scheduler.task.TaskInfo;

/**
 * A task queue object that will be referenced when task manager synchronizes  
 * task groups whose tasks are going to execute and task executor executes the synchronized tasks.
 */

public class TaskQueue {

	/**
	 * Static, so every TaskQueue instance shares the same task list.
	 */
	private static Vector tasks = new Vector();

	public TaskQueue() { }
	
	public Vector getTasks() {
		return tasks;
	}

	public int getTaskCount() {
		return tasks.size();
	}

	/**
	 * Vector methods are synchronized, so the manager thread can add while the dispatch thread
	 * reads and removes.
	 */
	public void addTask(TaskInfo task) {
		tasks.add(task);
	}
	
	public void removeTask(TaskInfo task) {
		tasks.remove(task);
	}

}
