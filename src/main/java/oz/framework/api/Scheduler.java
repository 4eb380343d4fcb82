/*
 * Gives one object for a scheduler server at a host and port. The constructor opens two clients
 * against that same address. getFile is the only method that uses the PublishAPI client: it pulls
 * a file's bytes and writes them to a local path, while every other method passes its arguments on
 * to the OutterAPI client and returns its result. Creating and editing a task share one remote
 * call, setTaskInfo, and modifyTask turns a create into an edit by writing the task id and an edit
 * marker into the task properties. The holiday and OZS methods take no ServerInfo.
 */
package oz.framework.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;
import oz.util.SortProperties;

public class Scheduler 
{
    /**
     * Set once in the constructor and used by every method except getFile.
     */
    private OutterAPI outterAPI = null;
    /**
     * Used only by getFile, which fetches a stored file's bytes by id.
     */
    private PublishAPI publishAPI = null;

    /**
     * Both clients target the same host and port; if building the OutterAPI client throws
     * SchedulerException, no PublishAPI client is created and the caller gets no Scheduler.
     */
    public Scheduler(String hostaddr, int port) throws SchedulerException
    {
        this.outterAPI = new OutterAPI(hostaddr, port);
        this.publishAPI = new PublishAPI(hostaddr, port);
    }

    public void stop(ServerInfo serverinfo, boolean force) throws SchedulerException
    {
        this.outterAPI.stopScheduler(serverinfo, force);
    }

    public void removeTask(ServerInfo serverinfo, String taskid) throws SchedulerException
    {
        this.outterAPI.removeTaskInfo(serverinfo, taskid);
    }

    public TaskResult[] getTaskResult(ServerInfo serverinfo, String taskid, String startdate, String enddate) throws SchedulerException
    {
        return this.outterAPI.getTaskResultList(serverinfo, taskid, startdate, enddate);
    }

    /**
     * The whole file arrives as one byte array from PublishAPI, so memory use grows with file
     * size. It is written to targetfile, creating or overwriting it, and the File for that path is
     * returned. Both exception types are printed and rethrown unchanged, so callers still see
     * them.
     */
    public File getFile(ServerInfo serverinfo, String fileid, String targetfile) throws SchedulerException, IOException
    {
        BufferedOutputStream bos = null;
        try
        {
            File resultFile = new File(targetfile);
            // Opening the stream creates or truncates the target before the fetch, so if the fetch
            // throws, an empty file is left at that path.
            bos = new BufferedOutputStream(new FileOutputStream(resultFile));
            bos.write(this.publishAPI.getFile(serverinfo, fileid));
            bos.flush();
            // Closed here so the bytes are on disk before the File is returned; the finally block
            // closes it again, and any exception from that second close is ignored.
            bos.close();
            return resultFile;
        }
        catch (SchedulerException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (bos != null)
                    bos.close();
                bos = null;
            }
            catch (Exception e)
            {
            }
        }
    }

    public SortProperties getConfiguration(ServerInfo serverinfo) throws SchedulerException
    {
        return this.outterAPI.getSchedulerConfig(serverinfo);
    }

    public String createTask(ServerInfo serverinfo, SortProperties taskinfo, SortProperties configinfo) throws SchedulerException
    {
        return this.outterAPI.setTaskInfo(serverinfo, taskinfo, configinfo);
    }

    public SortProperties[] getTaskProperties(ServerInfo serverinfo, String taskid) throws SchedulerException
    {
        return this.outterAPI.getTaskInfo(serverinfo, taskid);
    }

    /**
     * The taskinfo passed in is changed in place, so keys added here stay in it if the caller
     * reuses the object, for example in a later createTask.
     */
    public String modifyTask(ServerInfo serverinfo, String taskid, SortProperties taskinfo, SortProperties configinfo) throws SchedulerException
    {
        // Null or empty ids are rejected before taskinfo is touched; e.g. taskid "" throws and the
        // properties stay as given.
        if ((taskid == null) || ("".equals(taskid)))
        {
            throw new SchedulerException("Can't modify scheduled task. taskid is not value or null.");
        }

        // Marks the request as an edit and names the task; without these keys the same setTaskInfo
        // call is exactly what createTask sends.
        taskinfo.setProperty("cfg.type", "edit");
        taskinfo.setProperty("cfg.task_id", taskid);
        return this.outterAPI.setTaskInfo(serverinfo, taskinfo, configinfo);
    }

    public boolean makePDFByPooling(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.makePDFByPooling(serverinfo, data, config);
    }

    public boolean makePDF(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.makePDF(serverinfo, data, config);
    }

    public boolean export(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.export(serverinfo, data, config);
    }

    public DirectExportResult directExport(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.directExport(serverinfo, data, config);
    }
    
    /**
     * Unlike directExport, this declares no SchedulerException, so callers need not catch one.
     */
    public DirectExportResult directExportResult(ServerInfo serverinfo, SortProperties data, SortProperties config) {
		return this.outterAPI.directExportResult(serverinfo, data, config);
    }

    public DirectPrintResult directPrint(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.directPrint(serverinfo, data, config);
    }

    public boolean print(ServerInfo serverinfo, SortProperties data, SortProperties config) throws SchedulerException
    {
        return this.outterAPI.print(serverinfo, data, config);
    }

    /**
     * Returns true whenever the client call returns; a failure shows only as a thrown
     * SchedulerException. taskPause works the same way.
     */
    public boolean taskResume(ServerInfo serverinfo, String taskid) throws SchedulerException
    {
        this.outterAPI.setTaskResume(serverinfo, taskid);
        return true;
    }

    public boolean taskPause(ServerInfo serverinfo, String taskid) throws SchedulerException
    {
        this.outterAPI.setTaskPause(serverinfo, taskid);
        return true;
    }

    public ScheduledTask[] getTask(ServerInfo serverinfo) throws SchedulerException
    {
        return this.outterAPI.getTaskInfoList(serverinfo);
    }

    public void modifyConfiguration(ServerInfo serverinfo, SortProperties configs) throws SchedulerException
    {
        this.outterAPI.setSchedulerConfig(serverinfo, configs);
    }

    public boolean ping()
    {
        return this.outterAPI.ping();
    }

    public OZMap getTaskHolidayInfoList() throws SchedulerException
    {
        return this.outterAPI.getTaskHolidayInfoList();
    }

    public OZMap getTaskHolidayGroupInfoList() throws SchedulerException
    {
        return this.outterAPI.getTaskHolidayGroupInfoList();
    }

    public boolean addTaskHolidayInfo(TaskHolidayInfo taskholidayinfo) throws SchedulerException
    {
        return this.outterAPI.addTaskHoliday(taskholidayinfo);
    }

    public boolean modifyTaskHolidayInfo(String taskholdayid, TaskHolidayInfo taskholidayinfo) throws SchedulerException
    {
        return this.outterAPI.modifyTaskHoliday(taskholdayid, taskholidayinfo);
    }

    /**
     * Wraps the single id in a one-element array so both overloads use the same batch delete call.
     */
    public boolean deleteTaskHolidayInfo(String taskholidayid) throws SchedulerException
    {
        return this.outterAPI.deleteTaskHoliday(new String[] { taskholidayid });
    }

    public boolean deleteTaskHolidayInfo(String[] taskholidayids) throws SchedulerException
    {
        return this.outterAPI.deleteTaskHoliday(taskholidayids);
    }

    public boolean addTaskHolidayGroupInfo(TaskHolidayGroupInfo taskholidaygroupinfo) throws SchedulerException
    {
        return this.outterAPI.addTaskHolidayGroup(taskholidaygroupinfo);
    }

    public boolean modifyTaskHolidayGroupInfo(String taskholidaygroupid, TaskHolidayGroupInfo taskholidaygroupinfo) throws SchedulerException
    {
        return this.outterAPI.modifyTaskHolidayGroup(taskholidaygroupid, taskholidaygroupinfo);
    }

    public boolean deleteTaskHolidayGroupInfo(String taskholidaygroupid) throws SchedulerException
    {
        return this.outterAPI.deleteTaskHolidayGroup(taskholidaygroupid);
    }

    public void saveTaskHoliday() throws SchedulerException
    {
        this.outterAPI.saveTaskHoliday();
    }

    public String[] getOZSList(String targetDir) {
    	return this.outterAPI.getOZSList(targetDir);
    }

    public void ozsVerConv(String srcOzsPath, String distOzsPath) throws SchedulerException{
    	this.outterAPI.ozsVerConv(srcOzsPath, distOzsPath);
    }
    
    public Hashtable directExportByteArray(ServerInfo serverinfo, SortProperties requestmsg, SortProperties exportmsg) throws SchedulerException
    {
        return this.outterAPI.directExportByteArray(serverinfo, requestmsg, exportmsg);
    }
  
}
