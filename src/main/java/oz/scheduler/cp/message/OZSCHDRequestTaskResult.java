/*
 * Asks the scheduler for the results of a task between a start date and an end date, and answers
 * with an OZSCHDResponseTaskResult. read and write handle the base header, ServerInfo, task id,
 * start date and end date in that fixed order, with no type code. fetchMessage passes all four
 * values to ClientManager.getTaskResultList and writes the returned array back under the request's
 * version.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;

public class OZSCHDRequestTaskResult extends OZSCHDRequestAbstract implements IMessageConst {
    private static final Category logger = Category.getInstance("oz.OZSCHDRequestTaskResult");

    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public OZSCHDRequestTaskResult() {
        setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskResult");
    }

    /**
     * Starts empty, as do both dates, so a request built without these setters still writes three
     * strings.
     */
    private String taskId = "";

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private String startDate = "";

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private String endDate = "";

    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Field order here must match write. A failure is logged and rethrown, and the object may be
     * left partly filled.
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            this.serverInfo = new ServerInfo();
            this.serverInfo.read(in);
            this.taskId = in.readString();
            this.startDate = in.readString();
            this.endDate = in.readString();
        } catch (IOException e) {
            logger.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    /**
     * serverInfo has no default and must be set before writing.
     */
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        this.serverInfo.write(out);
        out.writeString(taskId);
        out.writeString(startDate);
        out.writeString(endDate);
    }

    /**
     * The response is written and flushed only if the lookup succeeds. An IOException becomes a
     * SchedulerException with code 20701000 and the original message.
     */
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseTaskResult response;
            response = new OZSCHDResponseTaskResult();
            response.setVersion(this.getVersion());
            logger.debug("Function Type [ TASK_RESULT ]");
            ClientManager clientManager = ClientManager.getInstance();

            oz.scheduler.TaskResult[] infoList = clientManager.getTaskResultList(serverInfo, startDate, endDate, taskId);
            response.setResultList(infoList);
            response.write(out);
            out.flush();
        } catch (SchedulerException e) {
            logger.error("Exception occured during fetching", e);
            throw e;
        } catch (IOException e) {
            logger.error("Exception occured during fetching", e);
            throw new SchedulerException(20701000, e.getMessage());
        }
    }

}
