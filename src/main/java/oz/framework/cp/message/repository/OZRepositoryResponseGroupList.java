/*
 * Returns group data to the client: for codes 119, 140, 155, 311 and 409 a whole GroupList, for
 * 184 a single OZRepositoryGroupData, and for any other code nothing beyond environment and type.
 * Each payload object reads and writes itself, so this class only chooses which one follows the
 * type code. write sends the class name first and flushes at the end, and that name must already
 * have been consumed from the stream when read runs.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.OZRepositoryGroupData;
import oz.framework.repository.GroupList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseGroupList  extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseGroupList");
    
    private int type;
    /**
     * Used only by the list codes.
     */
    private GroupList groupInfoList;
    /**
     * Used only by code 184.
     */
    private OZRepositoryGroupData groupInfo;
    
    public OZRepositoryResponseGroupList()
	{
		super();

        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseGroupList");
	}
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public GroupList getGroupInfoList()
    {
        return groupInfoList;
    }
    
    public void setGroupInfoList(GroupList groupInfoList)
    {
        this.groupInfoList = groupInfoList;
    }
    
    public OZRepositoryGroupData getGroupInfo()
    {
        return groupInfo;
    }
    
    public void setGroupInfo(OZRepositoryGroupData groupInfo)
    {
        this.groupInfo = groupInfo;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        
        try
        {
            env.read(stream);
            setType(stream.readInt());
            
            switch(type)
            {
                case 119  :
                case 140  :
                case 155  :
                case 311  :
                case 409  :
                {
                    // Each read makes a new list that fills itself from the stream, replacing any
                    // list held before.
                    groupInfoList = new GroupList();
                    groupInfoList.read(stream);
                    break;
                }
                
                case 184  :
                {
                    // Code 184 carries one group instead of a list.
                    groupInfo = new OZRepositoryGroupData();
                    groupInfo.read(stream);
                    break;
                }
            }
        }
        catch(IOException e)
        {
            log.error("Error occured during reading Message via network", e);
            throw e;
        }
    }
    
    public void write(OZDataOutputStream stream) throws IOException
    {
        
        try
        {
            stream.writeString(this.getClassName());
            
            env.write(stream);
            
            stream.writeInt(getType());
            
            // The cases mirror read's, so the object read back has the same kind as the one
            // written.
            switch(type)
            {
                case 119  :
                case 140  :
                case 155  :
                case 311  :
                case 409  :
                {
                    // For the list codes groupInfoList must have been set before write.
                    groupInfoList.write(stream);
                    break;
                }
                
                case 184  :
                {
                    // For code 184 groupInfo must have been set before write.
                    groupInfo.write(stream);
                    break;
                }
            }
            
            stream.flush();
        }
        catch(IOException e)
        {
            log.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
