/*
 * Sends holiday data for scheduled tasks: type 61 carries single holiday entries and type 62
 * holiday groups, each as a count followed by entries that serialize themselves. On read the
 * entries are collected into an OZMap keyed by each entry's own name, while write emits the map's
 * values in the order its key iterator gives. Other types carry only the base fields and the type.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Iterator;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;

public class OZSCHDResponseTaskHoliday extends OZSCHDResponseAbstract implements IMessageConst
{
    public OZSCHDResponseTaskHoliday()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseTaskHoliday");
    }
    private OZMap taskHolidayInfoList;
    private OZMap taskHolidayGroupInfoList;
    private int type ;

    public OZMap getTaskHolidayInfoList() {
        return taskHolidayInfoList;
    }

    public void setTaskHolidayInfoList(OZMap taskHolidayInfoList) {
        this.taskHolidayInfoList = taskHolidayInfoList;
    }
    
    public OZMap getTaskHolidayGroupInfoList() {
        return taskHolidayGroupInfoList;
    }

    public void setTaskHolidayGroupInfoList(OZMap taskHolidayGroupInfoList) {
        this.taskHolidayGroupInfoList = taskHolidayGroupInfoList;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        type = in.readInt();
        switch(type)
        {
        case 61:
        {
            // An existing map is kept, so entries read here are added to whatever it already
            // holds.
            if (taskHolidayInfoList == null) 
            {
                taskHolidayInfoList = new OZMap();
            }
            // A zero or negative count reads no entries.
            int length= in.readInt();
            // Any failure while reading an entry is passed on to the caller as an IOException.
            try {
                for(int i =0; i < length ; i++){
                    // The empty name is only a starting value until info.read fills the entry; the
                    // map key is the name as it stands after reading.
                    TaskHolidayInfo info = new TaskHolidayInfo("");
                    info.read(in);
                    taskHolidayInfoList.put(info.getName(), info);
                }
            } catch (Exception ex) {
                // IOExceptions pass through unchanged; any other exception is wrapped in an
                // IOException with itself as the cause.
                if (ex instanceof IOException) throw (IOException) ex;
                throw (IOException) new IOException(ex.toString()).initCause(ex);
            }
            break;
        }
        
        case 62 : 
        {
            if (taskHolidayGroupInfoList == null) 
            {
                taskHolidayGroupInfoList = new OZMap();
            }
            int length= in.readInt();
            try {
                for(int i =0; i < length ; i++){
                    TaskHolidayGroupInfo info = new TaskHolidayGroupInfo("");
                    info.read(in);
                    taskHolidayGroupInfoList.put(info.getName(), info);
                }
            } catch (Exception ex) {
                if (ex instanceof IOException) throw (IOException) ex;
                throw (IOException) new IOException(ex.toString()).initCause(ex);
            }
            break;
        }

        }
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(type);
        switch(type)
        {
        case 61:
                // The map must be set for this type. Entries are written without their keys, so
                // the receiver keys them by entry name, not by the sender's map keys.
                out.writeInt( taskHolidayInfoList.size());
                Iterator keys = taskHolidayInfoList.keys();
                while(keys.hasNext())
                {
                    String key = (String)keys.next();
                    TaskHolidayInfo data = (TaskHolidayInfo)taskHolidayInfoList.get(key);
                    data.write(out);
                }           
            break;
        case 62:
        {
            // Same layout as type 61, using the group map, which must be set.
            out.writeInt(taskHolidayGroupInfoList.size());
            Iterator keys2 = taskHolidayGroupInfoList.keys();
            while(keys2.hasNext()) {
                String key = (String)keys2.next();
                TaskHolidayGroupInfo data = (TaskHolidayGroupInfo)taskHolidayGroupInfoList.get(key);
                data.write(out);
            }    
        }
        break;       
        }
    }
}
