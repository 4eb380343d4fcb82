package oz.scheduler.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import oz.scheduler.SchedulerFixture;

/** The scheduler's start, as the README gives it, and its stop command. */
public class OZSchedulerTest {

	@Test
	public void withoutALicenceTheSchedulerRefusesToStart() throws Exception {
		File home = Files.createTempDirectory("scheduler").toFile();
		new File(home, "conf").mkdirs();
		for (String name : new String[] { "ozscheduler.properties", "scheduler_server.properties", "scheduler_server_log.properties" }) {
			Files.copy(new File(new File("../conf").exists() ? "../conf" : "conf", name).toPath(), new File(home, "conf/" + name).toPath());
		}
		Process p = SchedulerFixture.spawn("-Dpath.oz.scheduler.home=" + home, "oz.scheduler.main.OZScheduler");
		String out = SchedulerFixture.waitFor(p, "\u0000");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(out, out.indexOf("Check license") >= 0);
		assertTrue(out, out.indexOf("Scheduler Server[Ver.") < 0);
		assertEquals(0, p.exitValue());
	}

	@Test
	public void minusKStopsARunningScheduler() throws Exception {
		int port = SchedulerFixture.freePort();
		Process p = SchedulerFixture.spawn(SchedulerFixture.class.getName(), Files.createTempDirectory("scheduler").toString(), String.valueOf(port));
		SchedulerFixture.waitFor(p, "Scheduler TCP Daemon is ready up.");

		OZScheduler.main(new String[] { "-k", String.valueOf(port) });
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
	}
}
