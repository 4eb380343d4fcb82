/*
 * Each test starts a fresh OZ server daemon in its own temporary home, creates a /reports
 * category, uploads one item through the repository API, and submits work to the scheduler through
 * OutterAPI. The scheduler is started once for the class, and its port comes from
 * SchedulerFixture.port. The first test submits an immediate SDM task, polls for its result and
 * checks the .sdm file left in the daemon's home. The second asks for a PDF for a task whose
 * post-task hook is Hook. Each test destroys its daemon in finally, so a failed assertion does not
 * leave the process running.
 */
package oz.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.util.SortProperties;

/**
 * A data-module (SDM) task of the scheduler, and a PDF made through it, run on an OZ server daemon
 * as the README starts it (OZServer -DoBareStandAlone PORT, in its own folder), with the ODI or the
 * report in the daemon's repository.
 */
public class SchedulerDataModuleTaskTest {

	@BeforeClass
	public static void startScheduler() throws Exception {
		SchedulerFixture.startOnce();
	}

	@Test
	public void aDataModuleTaskLeavesItsScheduledDataOnTheOZServer() throws Exception {
		// A new home for each test keeps each daemon's repository and scheduled_data folder apart,
		// so the file checked at the end can only come from this run.
		File ozHome = Files.createTempDirectory("ozserver").toFile();
		ServerInfo oz = new ServerInfo();
		// The same ServerInfo supplies the port for the repository connection and is passed to
		// every OutterAPI call.
		Process daemon = SchedulerFixture.ozServer(ozHome, oz);
		try {
			OZFrameworkRepositoryExAPI repository = new OZFrameworkRepositoryExAPI("127.0.0.1", oz.getPortNo(), "admin", "admin", false);
			// The one-element int and String arrays at the end of the call are not read
			// afterwards.
			repository.createCategory(new String[] { "reports" }, new String[] { "/" }, "", new int[1], new String[1]);
			// A module named sales with only an empty OZParam parameter set and no data stores.
			String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"sales\"><OZPARAMETERSTORE NAME=\"PARAMSTORE\">"
					+ "<OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE></OZDATAMODULE></OZDATAINFO>";
			repository.createItem(new String[] { "sales.odi" }, new String[] { "sales" }, new String[] { "/reports" }, new boolean[] { false },
					new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);

			SortProperties sdm = SchedulerDaemonTest.task("SDM", "immediately");
			sdm.setProperty("odi_name", "sales.odi");
			sdm.setProperty("odi_category_name", "/reports");
			sdm.setProperty("odi_group_name", "");
			// With the check on, the task is given the name sales.sdm, and the last assertion
			// looks for that name under scheduled_data and the category.
			sdm.setProperty("dm_server_check", "check");
			sdm.setProperty("dm_server_name", "sales.sdm");
			oz.scheduler.cp.client.OutterAPI api = new oz.scheduler.cp.client.OutterAPI("127.0.0.1", SchedulerFixture.port);
			String id = api.setTaskInfo(oz, sdm, new SortProperties());

			// Polls at most 100 times at 200 ms, about 20 seconds, until the task id has a result;
			// if none appears, results[0] below throws instead of asserting.
			for (int i = 0; i < 100 && api.getTaskResultList(oz, "", "", id).length == 0; i++) {
				Thread.sleep(200);
			}
			TaskResult[] results = api.getTaskResultList(oz, "", "", id);
			// The task's error message is the assertion message, so a failed task shows why it
			// failed.
			assertEquals(results[0].errorMsg, "Succeeded", results[0].isSuccessful);
			assertTrue(new File(ozHome, "scheduled_data/reports/sales.sdm").length() > 0);
		} finally {
			daemon.destroy();
		}
	}
	/** A user hook that takes the viewer's results from memory. */
	public static class Hook implements oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute {
		/**
		 * Returns true without reading task, job or target, so this post-task step reports success
		 * on every run.
		 */
		public boolean postTaskExecute(SortProperties task, SortProperties job, oz.scheduler.ude.OZUDEPostTarget target, org.apache.log4j.Category log) {
			return true;
		}
	}

	@Test
	public void aPdfMadeInMemoryForAUserHookIsReportedMade() throws Exception {
		File ozHome = Files.createTempDirectory("ozserver").toFile();
		ServerInfo oz = new ServerInfo();
		Process daemon = SchedulerFixture.ozServer(ozHome, oz);
		try {
			OZFrameworkRepositoryExAPI repository = new OZFrameworkRepositoryExAPI("127.0.0.1", oz.getPortNo(), "admin", "admin", false);
			repository.createCategory(new String[] { "reports" }, new String[] { "/" }, "", new int[1], new String[1]);
			java.io.ByteArrayOutputStream ozr = new java.io.ByteArrayOutputStream();
			// The report is the common OZR file header followed by an empty OZREPORT document.
			new com.ralreto.file.OZCommonFileHeader("OZR").WriteHeader(ozr);
			ozr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZREPORT/>".getBytes("UTF-8"));
			repository.createItem(new String[] { "sales.ozr" }, new String[] { "sales" }, new String[] { "/reports" }, new boolean[] { false },
					new java.io.InputStream[] { new java.io.ByteArrayInputStream(ozr.toByteArray()) }, "", new int[1], new String[1]);
			SortProperties report = SchedulerDaemonTest.task("default", "immediately");
			report.setProperty("report_name", "sales.ozr");
			report.setProperty("category_name", "/reports");
			report.setProperty("parameter_count", "0");
			report.setProperty("export_file", "false");
			// getName of a nested class gives its binary name, with a $ before Hook.
			report.setProperty("ude.classname", Hook.class.getName());
			SortProperties pdf = new SortProperties();
			pdf.setProperty("pdf.filename", "sales.pdf");
			// The boolean from makePDF is the only check; the PDF itself is not read.
			assertTrue(new oz.scheduler.cp.client.OutterAPI("127.0.0.1", SchedulerFixture.port).makePDF(oz, report, pdf));
		} finally {
			daemon.destroy();
		}
	}
}
