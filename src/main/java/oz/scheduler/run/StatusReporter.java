package oz.scheduler.run;

import oz.scheduler.ServerInfo;
import oz.scheduler.task.TaskInfo;
import oz.scheduler.task.ReportTask;

/**
 * This class deals with a task's progress status information.
 * Call nextStep() each time a step of the task is completed, and
 * buildReport() when the task finishes or fails.
 */

class StatusReporter {
	
	/**
	 * Index i names step i; the step counter points at the step that was under way when a failure
	 * occurred.
	 */
	private static final String[] stepNames		= {
		"Creating a scheduled data module file at OZ Server.",	// 1
		"Creating Export files.", 	// 2
		"Sending a mail."		// 3
	};

	final static private int stepCount			= stepNames.length;
	
	/**
	 * -1 means no step has begun; each nextStep() advances by one, and finish() jumps to stepCount
	 * (3).
	 */
	private int step							= -1;

	public final void nextStep() {
		step++;
	}

	public final void finish() {
		step = stepCount;
	}

	public final String buildReport(TaskInfo task, String description) {
		StringBuffer buffer = new StringBuffer();
		
		ServerInfo info = task.serverInfo;
		buffer.append("------------------------------------------------------------------\n");
		buffer.append("OZ Server Information : ");
		if (info.getIsDaemon())
			buffer.append("   IP : ").append(info.getIP()).append(" , Port : ").append(info.getPortNo());
		else
			buffer.append("   URL : ").append(info.getURL());
		buffer.append("\nScheduled Task ID : ").append(task.fileName);
		buffer.append("\n------------------------------------------------------------------\n\n");
		
		buffer.append("Message : ").append(getStatus()).append("\n\n");
		
		// After finish() only the description is written, with no step list.
		if (step == stepCount) {
			buffer.append(description);
		} else {
			boolean dmServerStore = false;
			try {
				// A task that is not a ReportTask throws ClassCastException here and falls to
				// the catch branch.
				dmServerStore = ((ReportTask) task).dmServerStore;
				for (int i=0; i<step; i++){
					if (task instanceof ReportTask ){
						// When the task stores no data module on the server, the first completed step is
						// reported as scheduler init instead of the data module step.
						if (!dmServerStore && i==0 ) 
							buffer.append("** Success Step : ").append("Start scheduler init.");
						else 
							buffer.append("** Success Step : ").append(stepNames[i]);
					}
				}
			}  catch ( ClassCastException ex ) {
				for (int i=0; i<step; i++)
					buffer.append("** Success Step : ").append("Start scheduler init.");
			}
			
			// Reached with step between -1 and 2; at -1 the first step is reported.
			buffer.append("\n** Fail Step    : ").append(stepNames[Math.max(step, 0)]).append("\n\n");
			buffer.append("Detaild Message : \n\n");
			buffer.append(description);
		}
		return buffer.toString();
	}

	public final String getStatus() {
		// Maps the failed step to a message: a failure at step 1 means export failed, and step 3
		// or above means success.
		switch (step) {
		case	-1:
		case	0:
			return "Failed";
		case	1:
			return "Exporting Failed";
		case	2:
			return "Mailing Failed";
		default:
			return "Succeeded";
		}
	}
}
