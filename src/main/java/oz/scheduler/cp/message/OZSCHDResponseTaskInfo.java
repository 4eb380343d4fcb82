/*
 * Task-related response whose int type, written after the base fields, picks one payload: a task
 * id, a dataset list, string lists, a task id list with a target group, one group or a group list,
 * or scheduled tasks. read and write use the same layout for each type, with types 24 and 94 alike
 * and types 89 and 97 alike. Counted lists are read through readLength, which rejects negative
 * counts, and tasks are read and written with the base message version. Type 41 is written only,
 * as a fixed option table; read keeps no payload for it or for unlisted types.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiDataset;
import oz.scheduler.ScheduledTask;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.group.GroupInfo;
import oz.scheduler.group.GroupInfoList;

public class OZSCHDResponseTaskInfo extends OZSCHDResponseAbstract implements IMessageConst
{
    public OZSCHDResponseTaskInfo()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseTaskInfo");
    }  
    /**
     * Starts as an empty string, so type 23 has a value to write even when it was never set.
     */
    private String taskId = "";
    private ScheduledTask[] taskList;
    protected OdiDataset[] odiList;
    private int type;
    private String[] oldOZSList;
    protected String   taskGroupName;
    protected String   old_GroupName; 
    protected String   new_GroupName;    
    protected String[] taskIDList;
    /**
     * Target group sent after taskIDList for types 89 and 97; only read and write touch it in this
     * class.
     */
    protected String   target_GroupName;
    private GroupInfo taskGroupInfo;
    private GroupInfoList taskGroupInfoList;
    
    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }
    public String getTaskId()
    {
        return taskId;
    }
   

    public ScheduledTask[] getTaskList()
    {
        return taskList;
    }

    public void setTaskList(ScheduledTask[] taskList)
    {
        this.taskList = taskList;
    }
       
    public OdiDataset[] getODIList()
    {
        return odiList;
    }

    public void setODIList(OdiDataset[] odiList)
    {
        this.odiList = odiList;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String[] getOldOZSList()
    {
        return oldOZSList;
    }

    public void setOldOZSList(String[] oldOZSList)
    {
        this.oldOZSList = oldOZSList;
    }
    
    public String getTaskGroupName() 
    {
        return taskGroupName;
    }

    public void setTaskGroupName(String taskGroupName) 
    {
        this.taskGroupName = taskGroupName;
    }
    
    public String getOldTaskGroupName() 
    {
        return old_GroupName;
    }

    public void setOldTaskGroupName(String old_GroupName) 
    {
        this.old_GroupName = old_GroupName;
    }
    
    public String getNewTaskGroupName() 
    {
        return new_GroupName;
    }

    public void setNewTaskGroupName(String new_GroupName) 
    {
        this.new_GroupName = new_GroupName;
    }
    
    public String[] getTaskIDList() 
    {
        return taskIDList;
    }

    public void setTaskIDList(String[] taskIDList) 
    {
        this.taskIDList = taskIDList;
    }
    
    public void setTaskGroupInfo(GroupInfo taskGroupInfo)
    {
        this.taskGroupInfo = taskGroupInfo;
    }

    public void setTaskGroupInfoList(GroupInfoList taskGroupInfoList)
    {
        this.taskGroupInfoList = taskGroupInfoList;
    }
    
    public GroupInfoList getTaskGroupInfoList() 
    {
        return taskGroupInfoList;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        type = in.readInt();
        int len = 0;
        switch(type)
        {
        case 38:
            len = readLength(in);
            // Entries are gathered in a list and converted at the end, so memory follows the
            // entries actually read rather than the declared count.
            List<OdiDataset> odis = new ArrayList<OdiDataset>();
            for (int i = 0; i < len; i++)
            {
                OdiDataset odi = new OdiDataset();
                odi.readFrom(in);
                odis.add(odi);
            }
            odiList = odis.toArray(new OdiDataset[odis.size()]);
            break;
        case 52:
            oldOZSList = readStrings(in);
            break;
        case 23:
            taskId = in.readString();
            break;
        // Types 89 and 97 share one layout: a counted id list, then the target group name.
        case 89:
            taskIDList = readStrings(in);
            target_GroupName = in.readString();
            break;
        case 97:
            taskIDList = readStrings(in);
            target_GroupName = in.readString();            
            break;
        case 91:
            taskGroupInfo =  new GroupInfo();
            taskGroupInfo.read(in);
            break;
        case 92:    
            taskGroupInfoList = new GroupInfoList();   
            taskGroupInfoList.read(in);
            break;
        case 24:
            taskList = readTasks(in);
            break;      
        case 94:
            taskList = readTasks(in);
            break;
        }
    }

    /**
     * Count prefix shared by the list readers; a negative value raises IOException, while zero is
     * allowed and yields empty results.
     */
    private static int readLength(OZDataInputStream in) throws IOException
    {
        int len = in.readInt();
        if (len < 0)
            throw new IOException("invalid element count: " + len);
        return len;
    }

    private static String[] readStrings(OZDataInputStream in) throws IOException
    {
        int len = readLength(in);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < len; i++)
            list.add(in.readString());
        return list.toArray(new String[list.size()]);
    }

    private ScheduledTask[] readTasks(OZDataInputStream in) throws IOException
    {
        int len = readLength(in);
        List<ScheduledTask> list = new ArrayList<ScheduledTask>();
        for (int i = 0; i < len; i++)
        {
            ScheduledTask task = new ScheduledTask();
            // getVersion() is passed here just as write passes it, so both ends must use the same
            // version for the task layout to line up.
            task.read(in, getVersion());
            list.add(task);
        }
        return list.toArray(new ScheduledTask[list.size()]);
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(type);
        switch(type)
        {
        case 23:
            out.writeString(taskId);
            break;
        case 38:
            out.writeInt(odiList.length);
            for (int i = 0; i < odiList.length; i++)
            {
                odiList[i].writeTo(out);
            }
            break;
        case 52:
            out.writeInt(oldOZSList.length);
            for (int i = 0; i < oldOZSList.length; i++)
            {
                out.writeString(oldOZSList[i]);
            }
            break;
        // Only write handles type 41; read has no case for it, so a reader keeps none of this
        // table.
        case 41:
            writeOptionTable(out);
            break;
        case 89:
            out.writeInt(taskIDList.length);
            for(int i=0; i<taskIDList.length; i++){
                out.writeString(taskIDList[i]);
            }
            out.writeString(target_GroupName);
            break;
        case 97:
            out.writeInt(taskIDList.length);
            for(int i=0; i<taskIDList.length; i++){
                out.writeString(taskIDList[i]);
            }
            out.writeString(target_GroupName);
            break;
        case 91:
            taskGroupInfo.write(out);
            break;
        case 92:    
            taskGroupInfoList.write(out);   
            break;
        case 24:
            // taskList must be set for types 24 and 94, which share this layout of a count
            // followed by versioned tasks.
            out.writeInt(taskList.length);
            for (int i = 0; i < taskList.length; i++)
            {
                taskList[i].write(out, getVersion());
            }
            break;   
        case 94:
            out.writeInt(taskList.length);
            for (int i = 0; i < taskList.length; i++)
            {
                taskList[i].write(out, getVersion());
            }
            break;
        }
    }

    /**
     * Writes the row count, then each row's length followed by its strings. Example: three rows,
     * so 3 is written, then 3 and the three strings of row 0, 4 and the four strings of row 1,
     * then 3 and the three strings of row 2.
     */
    private void writeOptionTable(OZDataOutputStream out) throws IOException
    {
        final String options[][] = new String[][] {
                {"fetch_mode", "batch", "concurrent"},

                {"client_dm_type", "memory", "normal", "file"},

                {"server_dm_type", "memory", "file"}, 
        };

        out.writeInt(options.length);
        for (int i = 0; i < options.length; i++)
        {
            out.writeInt(options[i].length);
            for (int j = 0; j < options[i].length; j++)
            {
                out.writeString(options[i][j]);
            }
        }
    }   
}
