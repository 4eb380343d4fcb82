package oz.admin.shell.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import oz.scheduler.SchedulerFixture;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.ExternalAPI;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;
import oz.version.OZSCHEDULERVER;

/** The scheduler commands of the admin shell, each on the running scheduler, with typed answers. */
public class SchedulerShellTest {

	static ServerInfo server;

	@BeforeClass
	public static void startScheduler() throws Exception {
		SchedulerFixture.startOnce();
		server = SchedulerFixture.server;
	}

	static OutterAPI api() {
		return new OutterAPI("127.0.0.1", SchedulerFixture.port);
	}

	static String run(String command, String answers, Object api) throws Exception {
		return run(command, answers, api, server);
	}

	/** Runs a command for the given OZ server with the given answers on standard input and returns what it printed. */
	static String run(String command, String answers, Object api, ServerInfo server) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(answers.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			ShellCommand c = (ShellCommand) Class.forName("oz.admin.shell.scheduler." + command).newInstance();
			c.execute(server, api);
		} catch (NullPointerException endOfAnswers) {
			// a menu command reads until its answers run out
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void theCommandToolRunsForTheAdminOfTheOZServerOnly() throws Exception {
		ServerInfo oz = new ServerInfo();
		Process daemon = SchedulerFixture.ozServer(Files.createTempDirectory("ozserver").toFile(), oz);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			String[] args = { Command.class.getName(), "-version", "-IP:127.0.0.1", "-Port:" + SchedulerFixture.port, "-SIP:127.0.0.1",
					"-SPort:" + oz.getPortNo(), "-SID:admin", "-SPWD:admin" };
			System.setOut(new PrintStream(printed, true));
			Command.main(java.util.Arrays.copyOfRange(args, 1, args.length));
			System.setOut(out);
			assertTrue(printed.toString(), printed.toString().indexOf("Main Version                 : " + OZSCHEDULERVER.getVersion()) >= 0);

			args[6] = "-SID:guest";
			args[7] = "-SPWD:guest";
			Process guest = SchedulerFixture.spawn(args);
			String refused = SchedulerFixture.waitFor(guest, "\u0000");
			assertTrue(refused, refused.indexOf("This command only can be used by admin user.") >= 0);
			assertTrue(refused, refused.indexOf("Main Version") < 0);
		} finally {
			System.setOut(out);
			daemon.destroy();
		}
	}

	@Test
	public void versionAndThreadDumpAreShown() throws Exception {
		assertTrue(run("SCVersion", "", api()).indexOf("Main Version                 : " + OZSCHEDULERVER.getVersion()) >= 0);
		String dump = run("SCThreadDump", "", api());
		assertTrue(dump, dump.indexOf("\"main\"") >= 0);
	}

	@Test
	public void aTaskFileIsLoadedListedPausedAndRemoved() throws Exception {
		File ozs = new File(SchedulerFixture.home, "shell.ozs");
		Files.write(ozs.toPath(), ("task_type=viewerTag\nserver_id=admin\nserver_pwd=admin\nlaunch_type=once\n"
				+ "execution_year=2099\nexecution_month=5\nexecution_day=6\nexecution_hour=7\nexecution_min=8\n"
				+ "expArg.connection.reportname=/sales/shell.ozr\n").getBytes());
		assertTrue(run("SCLoadRemote", ozs.getPath() + "\n", api()).indexOf("Successfully newly loaded") >= 0);

		String listed = run("SCList", "P\n1\n", api());
		assertTrue(listed, listed.indexOf("(1) shell.ozs  shell.ozr") >= 0);
		assertTrue(listed, listed.indexOf("[Task ID : shell.ozs] Scheduled task is successfully paused.") >= 0);
		assertTrue(listed, listed.indexOf("(P) Once at specific time") >= 0);

		assertTrue(run("SCRemove", "shell\n", api()).indexOf("Successfully remove a scheduled task.") >= 0);
		assertTrue(run("SCList", "", api()).indexOf("shell.ozs") < 0);
	}

	@Test
	public void theConfigurationIsEdited() throws Exception {
		String edited = run("SCEditConfig", "\n\n\n\n\n\n\n\n" + "shell@example.test\n" + "y\n", api());
		assertTrue(edited, edited.indexOf("Successfully set Scheduler Server Configuration.") >= 0);
		assertEquals("shell@example.test", api().getSchedulerConfig(server).getProperty("MailFrom"));
	}

	@Test
	public void publishedFilesAndExternalProgramsAreBrowsed() throws Exception {
		String published = run("SCPublished", "M\nshelldir\n", new PublishAPI("127.0.0.1", SchedulerFixture.port));
		assertTrue(published, published.indexOf("Directory is successfully created.") >= 0);
		assertTrue(published, published.indexOf("(1) shelldir") >= 0);
		String external = run("SCExternal", "M\nshellbin\n", new ExternalAPI("127.0.0.1", SchedulerFixture.port));
		assertTrue(external, external.indexOf("(1) shellbin") >= 0);
	}

	@Test
	public void resultsOfTheRunTasksAreShown() throws Exception {
		oz.util.SortProperties task = new oz.util.SortProperties();
		task.setProperty("cfg.type", "new");
		task.setProperty("task_type", "viewerTag");
		task.setProperty("launch_type", "immediately");
		oz.util.SortProperties viewer = new oz.util.SortProperties();
		viewer.setProperty("connection.reportname", "/sales/result.ozr");
		viewer.setProperty("pdf.filename", "result.pdf");
		String id = api().setTaskInfo(server, task, viewer);
		for (int i = 0; i < 100 && api().getTaskResultList(server, "", "", id).length == 0; i++) {
			Thread.sleep(200);
		}
		String shown = run("SCResult", "\n\n\n", api());
		assertTrue(shown, shown.indexOf("------- Task ID : " + id + " -------") >= 0);
		assertTrue(shown, shown.indexOf("Is Successful    : Succeeded") >= 0);
		assertTrue(shown, shown.indexOf("Report Name      : /sales/result.ozr") >= 0);
	}

	@Test
	public void theLogIsShownAsItIsWritten() throws Exception {
		PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Thread log = new Thread() {
				public void run() {
					new SCLog().execute(server, api());
				}
			};
			log.setDaemon(true);
			log.start();
			Thread.sleep(1500);
			api().getTaskInfoList(server);
			for (int i = 0; i < 50 && printed.toString().indexOf("scheduled task(s) are returned.") < 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().indexOf("scheduled task(s) are returned.") >= 0);
	}

	@Test
	public void theSchedulerIsRestartedAndStoppedForTheAdminOfTheOZServerOnly() throws Exception {
		int port = SchedulerFixture.freePort();
		File home = Files.createTempDirectory("scheduler").toFile();
		Process p = SchedulerFixture.spawn(SchedulerFixture.class.getName(), home.toString(), String.valueOf(port));
		SchedulerFixture.waitFor(p, "Scheduler TCP Daemon is ready up.");
		OutterAPI remote = new OutterAPI("127.0.0.1", port);
		ServerInfo oz = new ServerInfo();
		Process daemon = SchedulerFixture.ozServer(Files.createTempDirectory("ozserver").toFile(), oz);
		try {
			ServerInfo wrong = new ServerInfo();
			wrong.setIsDaemon(true);
			wrong.setIP("127.0.0.1");
			wrong.setPortNo(oz.getPortNo());
			wrong.setID("admin");
			wrong.setPWD("wrong");
			remote.restartScheduler(wrong);
			remote.stopScheduler(wrong, true);
			assertFalse(p.waitFor(4, java.util.concurrent.TimeUnit.SECONDS));
			File log = new File(home, "scheduler/log/scheduler.log");
			assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("forcibly restarted") < 0);

			assertTrue(run("SCRestart", "", remote, oz).indexOf("Successfully send request to restart OZ Scheduler.") >= 0);
			Thread.sleep(4000);
			assertTrue(new String(Files.readAllBytes(log.toPath())).indexOf("forcibly restarted") >= 0);
			assertTrue(run("SCVersion", "", remote, oz).indexOf("Main Version") >= 0);
			assertTrue(p.isAlive());

			assertTrue(run("SCStop", "", remote, oz).indexOf("Successfully send request to terminate OZ Scheduler.") >= 0);
			assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			daemon.destroy();
			p.destroy();
		}
	}
}
