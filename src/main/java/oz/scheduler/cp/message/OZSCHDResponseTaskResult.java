/*
 * Carries a list of task results after the base fields, as a count followed by each result
 * serialized with the base message version; read rejects a negative count and write needs
 * resultList to be set.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.TaskResult;

public class OZSCHDResponseTaskResult extends OZSCHDResponseAbstract
{
    private TaskResult[] resultList;

    public OZSCHDResponseTaskResult()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseTaskResult");
    }

    public TaskResult[] getResultList()
    {
        return resultList;
    }

    public void setResultList(TaskResult[] resultList)
    {
        this.resultList = resultList;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        // A count of zero yields an empty array; the list grows only with entries actually read.
        int len = in.readInt();
        if (len < 0)
            throw new IOException("invalid element count: " + len);
        List<TaskResult> list = new ArrayList<TaskResult>();
        for(int i = 0; i < len; i++)
        {
            TaskResult result = new TaskResult();
            // Both sides pass getVersion(), so the result layout depends on the same version at
            // each end.
            result.read(in, getVersion());
            list.add(result);
        }
        resultList = list.toArray(new TaskResult[list.size()]);
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(resultList.length);
        for(int i = 0; i < resultList.length; i++)
        {
            resultList[i].write(out, getVersion());
        }
    }
}
