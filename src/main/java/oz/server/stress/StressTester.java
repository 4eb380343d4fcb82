/*
 * Times one repository form fetch and one data-module fetch per thread. It runs either as threads
 * started by the servlet or, through main, as a command-line run driven by a property file. Each
 * instance keeps its own StressRecord, plus the user parameters loaded for its data module at
 * construction. run() logs in and times both fetches. Its finally block prints the record to the
 * static output stream and the HTML writer, then increments the shared endCount. main calls
 * configure, createThreads and startThreads in that order, then polls endCount and appends a
 * summary including CPU usage. The static config must be set before either constructor runs.
 */
package oz.server.stress;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;

import com.brilalia.utils.CPUmon;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * a stress test thread; main runs a whole stress test from a property file
 */
public class StressTester implements Runnable {

    private static Category logger = Category.getInstance(OZSERVERFRAMEWORKVER.getLogVer()+".Stress-Tester");
    //
    private StressRecord stats;
    /**
     * Default user parameters for this data module, loaded once in the constructor and reused by
     * run. Stays null if loading failed.
     */
    private Parameter[] params;

    /**
     * Set only by the servlet constructor. It is null on the command-line path, where run skips
     * the HTML row.
     */
    private PrintWriter writer;

    /**
     * the number of thread which finished stress test.
     */
    public static volatile int endCount = 0;

    /**
     * Shared by every tester. configure sets it for main, and the five-argument constructor
     * overwrites it with the servlet's config.
     */
    private static StressConfig config;

    /**
     * Opened by configure for the command-line run. run writes to it inside its own try, so a
     * failure here still lets the HTML row and the end count go through.
     */
    private static PrintStream output;

    private static StressTester[] testers;

    private static Thread[] threads;

    /**
     * Stress Test Thread Constructor.
     * 
     * @param index
     *            thread index
     * @param report
     *            a repository document name
     * @param odiName
     *            a data module name
     */
    StressTester(int index, String report, String odiName) {
        // Used by createThreads. It relies on configure having loaded the static config already,
        // and any failure to load parameters ends the JVM with status -1.
        this.stats = new StressRecord();
        this.stats.threadId = index;
        this.stats.reportName = report;
        this.stats.odiName = odiName;
        try {
            this.params = config.getFrameworkApi(false).getUserParametersWithDefaultValue(odiName, 10000, config.repositoryCategory);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    StressTester(int index, String report, String odiName, StressConfig c, PrintWriter w) {
        this.stats = new StressRecord();
        this.stats.threadId = index;
        this.stats.reportName = report;
        this.stats.odiName = odiName;
        // Assigning through this writes the static field, so every tester sees c from then on.
        this.config = c;
        this.writer = w;
        try {
            this.params = this.config.getFrameworkApi(false).getUserParametersWithDefaultValue(odiName, 10000, this.config.repositoryCategory);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure params stays null and the tester is counted as finished here. The class
            // lock stops the non-atomic increment from losing updates made by other threads.
            synchronized (StressTester.class) {
                endCount++;
            }
        }
    }

    /**
     * run stress test thread
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            // login to repository previously
            config.getRepositoryApi(false).loginToServer();
            
            // get stress test engine
            OZFrameworkAPI engine = config.getFrameworkApi(false);

            // read report form
            stats.formStartTime = new Date();
            stats.formStartTime.setTime(System.currentTimeMillis());
            // Only the call's duration is measured; the returned form bytes are discarded.
            engine.getByteArrayForm(stats.reportName, config.repositoryCategory);
            stats.formEndTime = new Date();
            stats.formEndTime.setTime(System.currentTimeMillis());
            // read data module
            stats.dmStartTime = new Date();
            stats.dmStartTime.setTime(System.currentTimeMillis());
            // GetSize() is called on the result, so the timed span covers that call as well as the
            // fetch.
            engine.getDataModule(stats.odiName, config.repositoryCategory, params, false, false, config.dmClientType,
                    config.dmFetchMode, new String[0], new MaxRowsOfSet[0], config.dmServerType).GetSize();
            stats.dmEndTime = new Date();
            stats.dmEndTime.setTime(System.currentTimeMillis());

        } catch (IOException ex) {
            // An IOException from login or either fetch nulls formEndTime, and an OZCPException
            // nulls dmEndTime. The return still runs finally, so the record is written and
            // endCount rises on failure too.
            this.stats.formEndTime = null;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            return;
        } catch (OZCPException ex) {
            this.stats.dmEndTime = null;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            return;
        } finally {
            try {
                output.println(this.stats);
            } catch (Exception e) {
            }

            try {
                if (writer != null) {
                    // All threads share one writer, so each row is printed under its lock and
                    // stays whole.
                    synchronized (writer) {
                        //for html result
                        writer.println(this.stats.toHtmlRow());
                    }
                }
            } catch (Exception e) {
            }
            int count;
            synchronized (StressTester.class) {
                // Reading the incremented value inside the lock gives each thread a distinct count
                // for the log line.
                count = ++endCount;
            }
            System.out.println("endcount==" + count);
        }
    }

    /**
     * run stress test
     * 
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {

        configure(args);
        // Created before any tester starts. Its usage is reported only in the summary.
        CPUmon cpu = new CPUmon();

        try {

            createThreads();
            startThreads();

            // wait all threads FINISH 
            int threads = config.threadCount;

            try {
                // Same once-a-second wait on the volatile endCount as in the servlet.
                while (threads > endCount) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("", e);
            }
        } finally {
            // The summary is written even if creating or starting threads threw. For example,
            // formCount 8.0 with threadCount 10 prints 8/10 [80.0%].
            if (output != null) {
                output.println("\n\n<<Stress Test Summary>>");
                output.println("");
                output.println("form file fetch success ratio   : " + (int) StressRecord.formCount + "/" + config.threadCount + " ["
                        + (StressRecord.formCount * 100) / config.threadCount + "%]");
                output.println("data module fetch success ratio : " + (int) StressRecord.dmCount + "/" + config.threadCount + " ["
                        + (StressRecord.dmCount * 100) / config.threadCount + "%]");
                output.println("average form file fetch time  : " + (StressRecord.totalFormTime / StressRecord.formCount) + " msec");
                output.println("average data module fetch time: " + (StressRecord.totalDmTime / StressRecord.dmCount) + " msec");
                output.println("cpu usage of the tester       : " + cpu.getCPUUsage() + " %");
                output.close();
            }
            logger.info("END.");
        }
    }

    private static void startThreads() {
        int threadCount = config.threadCount;

        for (int i = 0; i < threadCount; i++) {
            threads[i].start();
            logger.info(i + "th thread started.");
        }
    }

    private static void createThreads() {
        
        int threadCount = config.threadCount;
        String[] reportNames = config.splitReportNames();
        String[] odiNames = config.splitOdiNames();

        int index;
        int reportCount = reportNames.length;
        testers = new StressTester[threadCount];
        threads = new Thread[threadCount];

        // The column header goes out before any tester exists, so every row printed by run follows
        // it.
        output.println(StressRecord.columnHeaders());

        // (2) create report and dm
        for (int i = 0; i < threadCount; i++) {
            // Round-robin pairing of report and data module, as in the servlet: index i %
            // reportCount picks both names.
            index = i % reportCount;
            testers[i] = new StressTester(i, reportNames[index], odiNames[index]);
            threads[i] = new Thread(testers[i]);
            logger.info(i + "th thread created.");
        }
    }

    private static void configure(String[] args) throws IOException {

        // Sets up log4j's basic console logging before the first logger call.
        BasicConfigurator.configure();

        // properties argument check
        if (args.length == 0) {
            printUsage();
            // Exits before config is read, so the rest of configure and main never sees an empty
            // argument list.
            System.exit(1);
        }

        // get all properties
        config = StressConfig.loadConfig(args[0]);

        // beginning message
        logger.info(".. Configuraion file name is " + args[0]);

        // summary output goes to the resultFileName property
        output = new PrintStream(new BufferedOutputStream(new FileOutputStream(config.resultFileName)), false);

        // The config dump is flushed straight away because the stream has autoflush off, so the
        // dump lands in the file ahead of the tester rows.
        config.printConfig(output);

        // flush output stream
        output.flush();
    }

    private static void printUsage() {
        System.out.println("ex) StressTester.bat c:\\test.properties");
    }

}
