/*
 * Polls the shared task queue and starts the task at its head on a new executor thread, one task
 * per pass. It sleeps 200 ms while the queue is empty and starts nothing while idle-time work is
 * active. Before each start it takes a task-manager semaphore slot, waiting for free memory when a
 * percentage is set.
 */
package oz.scheduler.run;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.TaskInfo;

public class TaskDispatchThread extends Thread {

	private	TaskQueue	queue;
	private boolean	running = false;
	private Category logger = null;

	public TaskDispatchThread(TaskQueue taskQueue) {
		queue  = taskQueue;
		logger = Category.getInstance("QueueThread");
	}

	public void reset() {
		// TaskQueue keeps its list in a static field, so this new queue still holds the same
		// pending tasks.
		queue   = new TaskQueue();
		running = false;
	}

	public void run() {
		running = true;
		while (running) {
			if (queue.getTaskCount() == 0) {
				try	{
					Thread.sleep(200);
				} catch (Exception e) { }
				
			} else {
				
				// Idle Time Active에 따라 동작 분리
				if (!PropertiesManager.getIdleTimeActive()) {
				
					// MemoryPercentage 옵션이 설정되어 있으면 메모리 여유를 확인하며 대기
					if (PropertiesManager.getMemoryPercentage() > 0)
						TaskManager.semaphore.acquire(logger,PropertiesManager.getMemoryPercentage());
					else
						TaskManager.semaphore.acquire();
					
					// Stamping the start time here lets the task manager measure idle time from
					// the most recent launch.
					TaskInfo task = (TaskInfo) queue.getTasks().elementAt(0);
					TaskExecutor taskExecute = new TaskExecutor(task);
					taskExecute.start();
					queue.removeTask(task);
					
					// Idle-Time 처리를 위해 한 Task가 동작할때마다 시스템 시간 설정
					PropertiesManager.setIdleTime(System.currentTimeMillis());
				}
			}
		}
	}
}
