package oz.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.SchedulerTCPDaemon;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.TaskDispatchThread;
import oz.scheduler.run.TaskManager;
import oz.scheduler.run.TaskQueue;

/**
 * Starts the scheduler behind its licence check, for the tests: the settings are read from the
 * shipped conf files as PropertiesManager reads them after its check, and the threads are the ones
 * OZScheduler starts. main runs it in a process of its own, for the stop request.
 */
public class SchedulerFixture {

	public static File home;
	public static int port;
	/** The OZ server the tasks name: a daemon on this machine, on a port where none runs. */
	public static ServerInfo server = new ServerInfo();
	public static SchedulerTCPDaemon daemon;
	public static TaskManager runner;
	public static TaskDispatchThread dispatcher;
	/** The SMTP server on this machine that the scheduler's mail goes to. */
	public static com.dumbster.smtp.SimpleSmtpServer smtp;

	/** Copies the shipped conf into home/conf with the given server settings over them, and reads it. */
	public static void configure(File home, Properties settings) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdirs();
		// The shipped settings come first and the given ones over them, so callers only name what
		// they change.
		Properties server = load("conf/scheduler_server.properties");
		server.putAll(settings);
		server.store(new FileOutputStream(new File(conf, "scheduler_server.properties")), null);
		load("conf/scheduler_server_log.properties").store(new FileOutputStream(new File(conf, "scheduler_server_log.properties")), null);

		// The constructor is private, so it is run through reflection. The fields below are set
		// after it has run and before reloadConfiguration reads them.
		Constructor<PropertiesManager> c = PropertiesManager.class.getDeclaredConstructor();
		c.setAccessible(true);
		c.newInstance();
		set(PropertiesManager.class, "homePath", home.getPath());
		set(PropertiesManager.class, "ozSchedulerHomePath", home.getPath());
		set(PropertiesManager.class, "ozSchedulerPropertiesFile", conf + "/ozscheduler.properties");
		set(PropertiesManager.class, "schedulerServerFilePath", conf + "/scheduler_server.properties");
		set(PropertiesManager.class, "schedulerServerFileSpec", "%SCH_HOME%/conf/scheduler_server.properties");
		set(PropertiesManager.class, "logCfgFileName", conf + "/scheduler_server_log.properties");
		set(PropertiesManager.class, "schedulerLogFileSpec", "%SCH_HOME%/conf/scheduler_server_log.properties");
		set(PropertiesManager.class, "taskHolidayFileSpec", conf + "/scheduler_holiday.xml");
		set(PropertiesManager.class, "schedulerPort", Integer.valueOf(Integer.MIN_VALUE));
		// reloadConfiguration is private and static, hence setAccessible and the null target.
		Method reload = PropertiesManager.class.getDeclaredMethod("reloadConfiguration");
		reload.setAccessible(true);
		reload.invoke(null);
	}

	/** Loads the tasks and starts the listener, the runner and the dispatcher as OZScheduler does. */
	public static void start() throws Exception {
		ClientManager.getInstance();
		TaskInfoManager.getInstance().loadDirectories(PropertiesManager.getTaskInfoDir());
		// The runner and the dispatcher share this one queue, which is also kept in
		// OZScheduler.queue.
		OZScheduler.queue = new TaskQueue();
		daemon = new SchedulerTCPDaemon();
		daemon.start();
		runner = new TaskManager(TaskInfoManager.getTaskLists(), OZScheduler.queue, PropertiesManager.getViewerConcurrentcount());
		runner.start();
		dispatcher = new TaskDispatchThread(OZScheduler.queue);
		dispatcher.start();
		set(OZScheduler.class, "log", org.apache.log4j.Category.getInstance("OZScheduler"));
		set(OZScheduler.class, "tcpDaemon", daemon);
		set(OZScheduler.class, "viewerRunner", runner);
		set(OZScheduler.class, "queueWorker", dispatcher);
	}

	/**
	 * Starts one scheduler for all the tests of the run, in a new home and on a free port, with
	 * holidays, an idle-time service and mail to an SMTP server of its own switched on.
	 */
	public static synchronized void startOnce() throws Exception {
		// startOnce is synchronized, so test classes starting at the same time still get one
		// scheduler.
		if (daemon != null) {
			return;
		}
		home = java.nio.file.Files.createTempDirectory("scheduler").toFile();
		port = freePort();
		// AUTO_SMTP_PORT lets the SMTP server pick its port, and that port is passed to the
		// scheduler as SMTPServerPort.
		smtp = com.dumbster.smtp.SimpleSmtpServer.start(com.dumbster.smtp.SimpleSmtpServer.AUTO_SMTP_PORT);
		Properties settings = new Properties();
		settings.setProperty("SchedulerPort", String.valueOf(port));
		settings.setProperty("SMTPServerPort", String.valueOf(smtp.getPort()));
		settings.setProperty("TaskHoliday", "true");
		settings.setProperty("IdleTime.Classname", Idle.class.getName());
		settings.setProperty("IdleTime.Overtime", "1");
		configure(home, settings);
		start();
		server.setIsDaemon(true);
		server.setIP("127.0.0.1");
		server.setPortNo(freePort());
		server.setID("admin");
		server.setPWD("admin");
	}

	/**
	 * Starts an OZ server daemon as the README does (OZServer -DoBareStandAlone PORT), in the given
	 * folder and on a free port, sets the server info of its admin, and waits until it lets admin in.
	 */
	public static Process ozServer(File dir, ServerInfo oz) throws Exception {
		oz.setIsDaemon(true);
		oz.setIP("127.0.0.1");
		oz.setPortNo(freePort());
		oz.setID("admin");
		oz.setPWD("admin");
		// The daemon runs on the same JVM and class path as the tests. Its output goes to
		// daemon.log in the folder, so it never fills an unread pipe.
		Process daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"oz.server.OZServer", "-DoBareStandAlone", String.valueOf(oz.getPortNo())).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "daemon.log")).start();
		// This tries up to 300 times, 200 ms apart, which is about 60 s. It returns even if admin
		// never got in, and then the caller's first request fails.
		for (int i = 0; i < 300; i++) {
			try {
				// A lookup that returns means the daemon is up and accepts admin.
				new oz.framework.api.Repository("127.0.0.1", oz.getPortNo(), "admin", "admin", false).getUserIdbyName("admin");
				break;
			} catch (Exception notYet) {
				Thread.sleep(200);
			}
		}
		return daemon;
	}

	/** A port that nothing listens on now. */
	public static int freePort() throws java.io.IOException {
		// Port 0 lets the system pick an unused port, which is read and released at once.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int free = s.getLocalPort();
		s.close();
		return free;
	}

	/** Counts the idle-time calls of the scheduler. */
	public static class Idle implements oz.scheduler.idletime.OZSchedulerIdleTime {
		/**
		 * The field is volatile because a scheduler thread writes it and the test thread reads it.
		 * runs++ is not atomic, but the test only checks it is above zero.
		 */
		public static volatile int runs;

		public void idleTimeProcess(org.apache.log4j.Category cat) {
			runs++;
		}

		public void init(org.apache.log4j.Category cat) {
		}

		public void release(org.apache.log4j.Category cat) {
		}
	}

	/**
	 * Runs a scheduler in this process for a test in another: args are its home and port. As in
	 * OZScheduler.main, a restart request starts the threads again, a stop request ends the process.
	 */
	public static void main(String[] args) throws Exception {
		// args[0] is the home and args[1] the port.
		Properties settings = new Properties();
		settings.setProperty("SchedulerPort", args[1]);
		configure(new File(args[0]), settings);
		// terminated is a private static field of OZScheduler, read after each round.
		Field terminated = OZScheduler.class.getDeclaredField("terminated");
		terminated.setAccessible(true);
		do {
			// The previous round's tasks are cleared, so a restart does not hold them twice.
			TaskInfoManager.getTaskLists().clear();
			start();
			// All three threads must end before they are started again or the process leaves.
			daemon.join();
			runner.join();
			dispatcher.join();
		} while (!terminated.getBoolean(null));
	}

	/** Starts java on this test run's class path with the given main class and arguments. */
	public static Process spawn(String... mainAndArgs) throws Exception {
		java.util.List<String> command = new java.util.ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(java.util.Arrays.asList(mainAndArgs));
		// Output and errors share one stream, which waitFor reads.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/**
	 * Waits until the process has printed the given text, or has ended, and returns what it
	 * printed; a thread keeps reading its output so that it never blocks on it.
	 */
	public static String waitFor(final Process p, String text) throws Exception {
		// A StringBuffer is used because the reader thread appends while this thread searches it.
		final StringBuffer out = new StringBuffer();
		Thread reader = new Thread() {
			public void run() {
				try {
					java.io.InputStream in = p.getInputStream();
					// Each byte becomes one char, so only single-byte text is matched correctly.
					for (int c; (c = in.read()) >= 0;) {
						out.append((char) c);
					}
				} catch (java.io.IOException e) {
				}
			}
		};
		// The reader is a daemon thread, so a process that never closes its output cannot keep the
		// JVM alive.
		reader.setDaemon(true);
		reader.start();
		// The wait ends when the text shows or the stream ends. If the text is never printed, only
		// the end of the stream stops it.
		while (out.indexOf(text) < 0 && reader.isAlive()) {
			Thread.sleep(50);
		}
		// The short join lets the last characters arrive before the copy is taken.
		reader.join(100);
		return out.toString();
	}

	/** Reads a shipped conf file; the tests run in app/, the README's start in the project root. */
	static Properties load(String path) throws Exception {
		Properties p = new Properties();
		// "../" is tried first, because from app/ the conf lies one level up.
		FileInputStream in = new FileInputStream(new File("../" + path).exists() ? "../" + path : path);
		p.load(in);
		in.close();
		return p;
	}

	/**
	 * Sets a static field, private or not, through the null target.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
