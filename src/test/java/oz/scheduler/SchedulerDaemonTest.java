/*
 * Tests a running scheduler that all test classes share through SchedulerFixture.startOnce,
 * reached on the local machine through the client API objects and, where those have no call,
 * through raw request messages on a TCP channel. Tasks, files, holidays and groups stay in the one
 * scheduler home between tests, so each test uses its own report, file and holiday names, and the
 * tests that save tasks for later remove them again. Tasks launched at once run in the background,
 * so their tests poll the result list or the SMTP server before asserting.
 */
package oz.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;


import org.junit.BeforeClass;
import org.junit.Test;

import com.dumbster.smtp.SmtpMessage;

import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.client.ExternalAPI;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestLog;
import oz.scheduler.cp.message.OZSCHDRequestTaskInfo;
import oz.scheduler.cp.message.OZSCHDResponseLog;
import oz.scheduler.cp.message.OZSCHDResponseTaskInfo;
import oz.scheduler.group.GroupInfoList;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.task.PropertyReportSource;
import oz.scheduler.task.TaskLoader;
import oz.util.OZMap;
import oz.util.SortProperties;

/** The scheduler daemon, started behind its licence check, as its client APIs use it. */
public class SchedulerDaemonTest {

	static File home;
	static int port;
	static ServerInfo server;

	/**
	 * startOnce returns at once if a scheduler is already running, so every test class in the run
	 * sees the same home, port and server info.
	 */
	@BeforeClass
	public static void startScheduler() throws Exception {
		SchedulerFixture.startOnce();
		home = SchedulerFixture.home;
		port = SchedulerFixture.port;
		server = SchedulerFixture.server;
	}

	/**
	 * Each call builds a new client for the fixture's port.
	 */
	static OutterAPI api() {
		return new OutterAPI("127.0.0.1", port);
	}

	/**
	 * All tasks here log in to the server info with the admin account that the fixture also puts
	 * there; only the task type and the launch type vary.
	 */
	static SortProperties task(String type, String launch) {
		SortProperties p = new SortProperties();
		p.setProperty("cfg.type", "new");
		p.setProperty("task_type", type);
		p.setProperty("server_id", "admin");
		p.setProperty("server_pwd", "admin");
		p.setProperty("task_name", "daily");
		p.setProperty("launch_type", launch);
		return p;
	}

	/** A viewer task to run once, at 2099-01-02 03:04. */
	static SortProperties onceIn2099() {
		SortProperties later = task("viewerTag", "once");
		later.setProperty("execution_year", "2099");
		later.setProperty("execution_month", "1");
		later.setProperty("execution_day", "2");
		later.setProperty("execution_hour", "3");
		later.setProperty("execution_min", "4");
		return later;
	}

	/**
	 * Linear search by task ID; null when absent is what the removal checks rely on.
	 */
	static ScheduledTask find(ScheduledTask[] tasks, String id) {
		for (int i = 0; i < tasks.length; i++) {
			if (tasks[i].taskID.equals(id)) {
				return tasks[i];
			}
		}
		return null;
	}

	@Test
	public void aTaskForLaterIsSavedListedReadBackAndRemoved() throws Exception {
		SortProperties later = onceIn2099();
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/later.ozr");
		viewer.setProperty("pdf.filename", "later.pdf");
		// The returned ID is the key for every later request about this task.
		String id = api().setTaskInfo(server, later, viewer);

		ScheduledTask listed = find(api().getTaskInfoList(server), id);
		// The listed report name is the last part of connection.reportname.
		assertEquals("later.ozr", listed.reportName);
		// The next run time is built from the execution fields, with month, day and hour
		// zero-padded although they were given without padding.
		assertEquals("2099-01-02 03:04", listed.nextRunTimeStr);
		// Element 0 holds the task properties, element 1 the viewer properties, as they were
		// saved.
		SortProperties[] saved = api().getTaskInfo(server, id);
		assertEquals("2099", saved[0].getProperty("execution_year"));
		assertEquals("later.pdf", saved[1].getProperty("pdf.filename"));

		api().removeTaskInfo(server, id);
		assertEquals(null, find(api().getTaskInfoList(server), id));
		// A second removal of the same ID must fail with the scheduler's error for an unknown
		// task.
		try {
			api().removeTaskInfo(server, id);
			fail();
		} catch (SchedulerException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("Scheduled task is not exist") >= 0);
		}
	}

	@Test
	public void aViewerTaskIsExportedToTheRepositoryAndLogged() throws Exception {
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/monthly.ozr");
		viewer.setProperty("export.format", "pdf");
		viewer.setProperty("pdf.filename", "monthly.pdf");
		String id = api().setTaskInfo(server, task("viewerTag", "immediately"), viewer);

		File pdf = new File(home, "scheduler/Repository/pdf/monthly.pdf");
		// Polls at most 100 times, 200 ms apart, about 20 seconds, until the task has a result.
		for (int i = 0; i < 100 && api().getTaskResultList(server, "", "", id).length == 0; i++) {
			Thread.sleep(200);
		}
		TaskResult[] results = api().getTaskResultList(server, "", "", id);
		assertEquals(1, results.length);
		assertEquals("Succeeded", results[0].isSuccessful);
		// Canonical paths are compared so that relative parts or links in the temporary home path
		// cannot make equal files look different.
		assertEquals(pdf.getCanonicalPath(), new File(results[0].exportFileList).getCanonicalPath());
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "UTF-8").contains("/sales/monthly.ozr"));
		// Empty task ID and date bounds mean no filter above; a date range far from this run must
		// give no results.
		assertEquals(0, api().getTaskResultList(server, "2000-01-01", "2000-12-31", "").length);
	}

	@Test
	public void aTaskWhoseProgramWritesMuchToItsErrorStreamRunsToTheEnd() throws Exception {
		File program = new File(home, "chatty.sh");
		// The script writes 100 lines of 1000 zeros, about 100 KB, to its error stream, more than
		// an unread pipe buffer usually holds, so the task only ends if the scheduler keeps that
		// stream drained.
		Files.write(program.toPath(), "#!/bin/sh\ni=0; while [ $i -lt 100 ]; do printf '%01000d\\n' 0 >&2; i=$((i+1)); done\n".getBytes());
		// The task runs the script by its path, so it must be executable.
		program.setExecutable(true);
		SortProperties chatty = task("viewerTag", "immediately");
		chatty.setProperty("external_program_check", "check");
		chatty.setProperty("external_program_command", program.getPath());
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/chatty.ozr");
		viewer.setProperty("pdf.filename", "chatty.pdf");
		String id = api().setTaskInfo(server, chatty, viewer);

		for (int i = 0; i < 100 && api().getTaskResultList(server, "", "", id).length == 0; i++) {
			Thread.sleep(200);
		}
		TaskResult[] results = api().getTaskResultList(server, "", "", id);
		assertEquals(1, results.length);
		assertEquals("Succeeded", results[0].isSuccessful);
	}

	@Test
	public void theResultIsMailedWithItsExportAttached() throws Exception {
		SortProperties mailed = task("viewerTag", "immediately");
		mailed.setProperty("mail_check", "check");
		mailed.setProperty("mail_recipient_to", "boss@example.test");
		mailed.setProperty("mail_subject", "monthly sales");
		mailed.setProperty("mail_text_message", "attached");
		mailed.setProperty("mail_attach_list", "pdf");
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/mailed.ozr");
		viewer.setProperty("pdf.filename", "mailed.pdf");
		api().setTaskInfo(server, mailed, viewer);

		// Same 20-second bound as the result polling; get(0) below takes the first mail, and no
		// other test here sends one.
		for (int i = 0; i < 100 && SchedulerFixture.smtp.getReceivedEmails().isEmpty(); i++) {
			Thread.sleep(200);
		}
		SmtpMessage mail = SchedulerFixture.smtp.getReceivedEmails().get(0);
		assertEquals("monthly sales", mail.getHeaderValue("Subject"));
		assertEquals("boss@example.test", mail.getHeaderValue("To"));
		// The attachment's file name appears in the raw body, so the pdf export was attached.
		assertTrue(mail.getBody(), mail.getBody().indexOf("filename=mailed.pdf") >= 0);
	}

	@Test
	public void theMailContentFlagOfAViewerTaskMarksItsExport() throws Exception {
		SortProperties viewer = new SortProperties();
		viewer.setProperty("ozadoc.path", "/sales/mailed.ozr");
		viewer.setProperty("ozadoc.args1", "mht.SaveFileName=body.mht");
		viewer.setProperty("mht.mailcontent", "true");
		// TaskLoader builds the task in this process without the daemon; with mht.mailcontent set,
		// the first export is the mht one, named by SaveFileName in ozadoc.args1.
		PropertyReportSource loaded = (PropertyReportSource) TaskLoader.getInstance().createTask(server, task("AViewerTag", "immediately"), viewer);
		assertEquals("body.mht", loaded.getFirstExportFormat().fileName);
	}

	@Test
	public void publishedFilesAndExternalProgramsAreManaged() throws Exception {
		// Paths of PublishAPI are relative to scheduler/Repository in the home, as the file
		// written there directly and listed under /reports shows.
		PublishAPI published = new PublishAPI("127.0.0.1", port);
		published.createDirectory(server, "/reports");
		Files.write(new File(home, "scheduler/Repository/reports/a.pdf").toPath(), "pdf".getBytes());
		FileInfo[] files = published.getFileList(server, "/reports");
		assertEquals(1, files.length);
		assertEquals("a.pdf", files[0].name);
		assertEquals("pdf", new String(published.getFile(server, "/reports/a.pdf")));
		published.removeFiles(server, "/reports", new String[] { "a.pdf" });
		published.removeDirectory(server, "/reports", false);
		assertEquals(false, new File(home, "scheduler/Repository/reports").exists());
		try {
			// A path that climbs out of the repository with .. must be refused.
			published.getFile(server, "/../../conf/scheduler_server.properties");
			fail();
		} catch (SchedulerException e) {
		}

		ExternalAPI external = new ExternalAPI("127.0.0.1", port);
		// ExternalAPI manages program files the same way in its own directory tree.
		external.createProgramDirectory(server, "/bin");
		external.putProgramFile(server, "/bin/params.sh", "echo hi".getBytes());
		assertEquals("params.sh", external.getProgramFileList(server, "/bin")[0].name);
		assertEquals("echo hi", new String(external.getProgramFile(server, "/bin/params.sh")));
		external.removeProgramFiles(server, "/bin", new String[] { "params.sh" });
		external.removeProgramDirectory(server, "/bin", true);
		// After removal the root listing must hold no bin entry.
		FileInfo[] left = external.getProgramFileList(server, "");
		for (int i = 0; i < left.length; i++) {
			assertTrue(!"bin".equals(left[i].name));
		}
	}

	@Test
	public void taskGroupsHoldTheirTasks() throws Exception {
		// The numeric request types go straight to the daemon through taskInfoRequest; the
		// assertions below check that the group /monthly then exists and holds the task saved into
		// it.
		taskInfoRequest(87, "/", "monthly");
		OZSCHDResponseTaskInfo info = taskInfoRequest(91, null, "/monthly");
		SortProperties later = onceIn2099();
		later.setProperty("task_group", "/monthly");
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/grouped.ozr");
		String id = api().setTaskInfo(server, later, viewer);

		// Entries of the group tree give the group name without its leading slash, while a task's
		// taskGroupName keeps it.
		GroupInfoList tree = taskInfoRequest(92, null, "/").getTaskGroupInfoList();
		boolean found = false;
		for (int i = 0; i < tree.getSize(); i++) {
			found |= "monthly".equals(tree.getEntry(i).groupName);
		}
		assertTrue(found);
		ScheduledTask[] inGroup = taskInfoRequest(94, null, "/monthly").getTaskList();
		assertEquals(1, inGroup.length);
		assertEquals(id, inGroup[0].taskID);
		assertEquals("/monthly", inGroup[0].taskGroupName);
		api().removeTaskInfo(server, id);
	}

	@Test
	public void aTaskMovedIntoTheGroupItIsInKeepsItsFile() throws Exception {
		taskInfoRequest(87, "/", "kept");
		SortProperties later = onceIn2099();
		later.setProperty("task_group", "/kept");
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", "/sales/kept.ozr");
		String id = api().setTaskInfo(server, later, viewer);
		// A task's file lives under the task info directory, then the encoded server info, then
		// the group, then the task ID.
		File file = new File(PropertiesManager.getTaskInfoDir() + "/" + TaskLoader.encodeServerInfo(server) + "/kept/" + id);
		assertTrue(file.exists());

		OZSCHDRequestTaskInfo move = new OZSCHDRequestTaskInfo();
		move.setType(89);
		move.setServerInfo(server);
		move.setTaskIDList(new String[] { id });
		move.setTargetGroupName("/kept");
		SCHDTCPChannel channel = new SCHDTCPChannel("127.0.0.1", port);
		java.net.Socket socket = channel.connect();
		channel.sendMessage(socket, move);
		// Waiting for the reply makes sure the move has finished before the file is checked.
		channel.receiveMessage(socket);
		assertTrue(file.exists());
		api().removeTaskInfo(server, id);
	}

	/**
	 * Each request uses a new channel and socket: the request is sent, the single reply is read
	 * and cast to the task info response. target may be null when the request type does not need
	 * it.
	 */
	static OZSCHDResponseTaskInfo taskInfoRequest(int type, String target, String group) throws Exception {
		OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
		request.setType(type);
		request.setServerInfo(server);
		request.setTargetGroupName(target);
		request.setTaskGroupName(group);
		SCHDTCPChannel channel = new SCHDTCPChannel("127.0.0.1", port);
		java.net.Socket socket = channel.connect();
		channel.sendMessage(socket, request);
		return (OZSCHDResponseTaskInfo) channel.receiveMessage(socket);
	}

	/** The scheduler logs go on while a test reads them: what came back is the file's start. */
	static void assertStartOf(File file, byte[] got) throws Exception {
		byte[] now = Files.readAllBytes(file.toPath());
		// The downloaded bytes must be non-empty and no longer than the file now is, then must
		// equal its first bytes.
		assertTrue(got.length > 0 && got.length <= now.length);
		assertArrayEquals(java.util.Arrays.copyOf(now, got.length), got);
	}

	@Test(timeout = 30000)
	public void theLogFileAndTheMonitorLogFileAreDownloaded() throws Exception {
		File dir = new File(home, "scheduler/log");
		String log = ClientManager.getInstance().getLogFileNames()[0];
		assertStartOf(new File(dir, log), api().getLogFile(server, log));

		OZSCHDRequestLog monitor = new OZSCHDRequestLog();
		monitor.setType(44);
		monitor.setServerInfo(server);
		// The monitor log has no call on OutterAPI here, so it is fetched with a raw log request
		// naming the first monitor log file.
		monitor.setMonFileName(ClientManager.getInstance().getMonLogFileNames()[0]);
		SCHDTCPChannel channel = new SCHDTCPChannel("127.0.0.1", port);
		java.net.Socket socket = channel.connect();
		channel.sendMessage(socket, monitor);
		assertStartOf(new File(dir, monitor.getMonFileName()), ((OZSCHDResponseLog) channel.receiveMessage(socket)).getMonLogFile());
		try {
			// A name that leaves the log directory must be refused with this message.
			api().getLogFile(server, "../../conf/scheduler_server.properties");
			fail();
		} catch (SchedulerException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("Log file is not in the log directory") >= 0);
		}
	}

	@Test
	public void holidaysAreKeptAndSaved() throws Exception {
		TaskHolidayInfo newYear = new TaskHolidayInfo("newyear");
		newYear.setBaseDay("yyyy-01-01");
		newYear.setType("solar");
		assertTrue(api().addTaskHoliday(newYear));
		OZMap holidays = api().getTaskHolidayInfoList();
		assertEquals("yyyy-01-01", ((TaskHolidayInfo) holidays.get("newyear")).getBaseDay());
		try {
			// Adding a holiday under a name that exists fails, so this name can be added only once
			// per scheduler.
			api().addTaskHoliday(newYear);
			fail();
		} catch (SchedulerException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("already exist") >= 0);
		}
		// The fixture pointed the holiday file at conf/scheduler_holiday.xml in the home, so
		// saving writes there.
		api().saveTaskHoliday();
		assertTrue(new String(Files.readAllBytes(new File(home, "conf/scheduler_holiday.xml").toPath())).indexOf("newyear") >= 0);
	}

	@Test
	public void aHolidayGroupIsChangedUnderItsOwnName() throws Exception {
		TaskHolidayInfo christmas = new TaskHolidayInfo("christmas");
		christmas.setBaseDay("yyyy-12-25");
		assertTrue(api().addTaskHoliday(christmas));
		TaskHolidayGroupInfo offDays = new TaskHolidayGroupInfo("offdays");
		assertTrue(api().addTaskHolidayGroup(offDays));
		offDays.addReference("christmas");
		// The group is looked up by the name given as the first argument; the reference added to
		// the object must come back from the list.
		assertTrue(api().modifyTaskHolidayGroup("offdays", offDays));
		assertArrayEquals(new String[] { "christmas" },
				((TaskHolidayGroupInfo) api().getTaskHolidayGroupInfoList().get("offdays")).getReferences());
	}

	@Test
	public void theIdleTimeServiceRunsWhenNoTaskRuns() throws Exception {
		// The fixture set Idle as the idle-time class, with an overtime of 1; the loop waits up to
		// 50 times 200 ms, about 10 seconds, for a call.
		Vector lists = TaskInfoManager.getTaskLists();
		for (int i = 0; i < 50 && SchedulerFixture.Idle.runs == 0; i++) {
			Thread.sleep(200);
			// notify needs the monitor of the task lists held; it wakes a thread waiting on that
			// Vector so the scheduler looks again at whether a task is running.
			synchronized (lists) {
				lists.notify();
			}
		}
		assertTrue(SchedulerFixture.Idle.runs > 0);
	}
}
