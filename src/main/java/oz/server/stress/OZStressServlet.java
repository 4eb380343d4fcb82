/*
 * Runs a stress test from a web request. The url parameter names a property file, which is loaded
 * into a StressConfig and copied to the configured result file. That config is then used to build
 * one StressTester thread per configured thread count. The request thread starts all testers, then
 * polls the shared StressTester.endCount once a second until enough testers have reported
 * finishing. It then writes a success and timing summary from the static StressRecord counters.
 * Testers print their HTML rows to the same response writer, so createTesters opens the table
 * before any thread starts, and the summary closes it only after the wait.
 */
package oz.server.stress;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * stress tester servlet
 */
public class OZStressServlet extends HttpServlet {

    /**
     * Loaded again on each request in service, then read by createTesters, startThreads and the
     * summary.
     */
    private StressConfig config;
    /**
     * Parallel to threads: threads[i] runs testers[i], and both arrays have config.threadCount
     * entries.
     */
    private StressTester[] testers;
    private Thread[] threads;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
        super.destroy();
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        System.out.println("stress test start...");

        PrintWriter writer = res.getWriter();
        res.setContentType("text/html");
        
        // (1) read target property file name
        String uParam = "";
        try {
            // The parameter's bytes are taken as ISO-8859-1 and decoded again as KSC5601. If the
            // parameter is missing, getParameter returns null and the exception this raises leaves
            // uParam empty, so usage is shown.
            uParam = new String(req.getParameter("url").getBytes("8859_1"), "KSC5601");
        } catch (Exception e) {
            uParam = "";
        }

        // (2) if not exist property file, display usage and return
        if (uParam.equals("")) {
            writeUsage(writer);
            writer.println("<br>Stress test not started...");
            writer.close();
            return;
        }

        // (3) read configuration file
        try {
            this.config = StressConfig.loadConfigOrThrow(uParam);
        } catch (Exception e) {
            writer.println("Exception : properties not loaded. Do must be property file check.");
            System.out.println("Exception : properties not loaded. Do must property file check.");
            return;
        }

        // (4) write configuration to the file
        System.out.println(".. Configuraion file name is " + uParam);
        // FileOutputStream truncates the result file, so each run starts it with only the
        // configuration dump.
        PrintStream output = new PrintStream(new BufferedOutputStream(new FileOutputStream(this.config.resultFileName)), false);
        config.printConfig(output);
        output.flush();
        output.close();

        try {
            // (5) create stress test threads who could read form and data 
            createTesters(writer, this.config);
            // (6) start threads
            startThreads();

            // (7) wait stress test final   
            int threadCount = this.config.threadCount;

            try {
                // endCount is volatile and each tester increments it under the StressTester class
                // lock. The loop ends once the count reaches threadCount, checking once per
                // second.
                while (threadCount > StressTester.endCount) {
                    Thread.sleep(1000);
                    System.out.println("StressTester.endCount=" + StressTester.endCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            writer.println("Exception :" + e.getMessage());
        } finally {
            if (writer != null) {
                writer.println("</table>");
                writer.println("<font size=3 face=Tahoma>");
                writer.println("<br><br><b>::: Stress Test Summary:::</b>");
                writer.println("<br><br>");
                // The counters are doubles. For example, formCount 3.0 with threadCount 4 prints
                // 3/4 [75.0%].
                writer.println("form file fetch success ratio   : <font color=blue>" + (int) StressRecord.formCount + "/" + this.config.threadCount
                        + " [" + (StressRecord.formCount * 100) / this.config.threadCount + "%]</font><br>");
                writer.println("data module fetch success ratio : <font color=blue>" + (int) StressRecord.dmCount + "/" + this.config.threadCount + " ["
                        + (StressRecord.dmCount * 100) / this.config.threadCount + "%]</font><br>");
                writer.println("average form file fetch time  : <font color=blue>" + (StressRecord.totalFormTime / StressRecord.formCount)
                        + " msec</font><br>");
                writer.println("average data module fetch time: <font color=blue>" + (StressRecord.totalDmTime / StressRecord.dmCount)
                        + " msec</font><br>");
                writer.println("</font>");
                writer.close();
            }
            System.out.println("Stress Test END...");
        }
    }

    private void createTesters(PrintWriter writer, StressConfig c) throws Exception {

        int threadCount = this.config.threadCount;
        String[] reportNames = this.config.splitReportNames();
        String[] odiNames = this.config.splitOdiNames();

        int index;
        int reportCount = reportNames.length;
        this.testers = new StressTester[threadCount];
        this.threads = new Thread[threadCount];

        // These counters and endCount are static and outlive a request in the same JVM, so they
        // are reset before any tester is built.
        StressRecord.formCount = 0.0;
        StressRecord.totalFormTime = 0.0;
        StressRecord.totalDmTime = 0.0;
        StressRecord.dmCount = 0.0;
        StressTester.endCount = 0;

        // for debuging
        for (int i = 0; i < reportNames.length; i++) {
            System.out.println(i + "'th report=" + reportNames[i]);
            System.out.println(i + "'th odiName=" + odiNames[i]);
        }

        writer.println("<table width=100% border=1 cellpadding=0 cellspacing=0>");
        writer.println(StressRecord.headerRow());
        for (int i = 0; i < threadCount; i++) {
            // Reports are handed out round robin. Five threads over two reports get indices
            // 0,1,0,1,0. An empty report list makes the modulo throw ArithmeticException.
            index = i % reportCount;
            System.out.println("index=" + index);
            // This constructor also stores c in StressTester's static config, which run() reads.
            this.testers[i] = new StressTester(i, reportNames[index], odiNames[index], c, writer);
            this.threads[i] = new Thread(this.testers[i]);
            System.out.println(i + "th thread created.");
        }
    }

    /**
     * Called only after createTesters has filled threads, so no tester starts while others are
     * still being built.
     */
    private void startThreads() throws Exception {
        int threadCount = this.config.threadCount;

        for (int i = 0; i < threadCount; i++) {
            this.threads[i].start();
            System.out.println(i + "th thread started.");
        }
    }

    private void writeUsage(PrintWriter writer) {
        writer.println("ex) http://localhost:8080/ozserver/OZStressServlet?url=c:/test.properties");
    }
}
