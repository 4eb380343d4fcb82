/*
 * Carries one repository group operation across the network as a typed message. The integer type
 * decides which fields travel and which repository call runs. On the sending side the setters fill
 * fields, and write sends the class name, the environment, the type and then only the fields that
 * type needs. On the receiving side read restores the environment, the type and those same fields
 * in the same order, and fetchMessage then runs the matching call on the group repository and
 * writes an OZRepositoryResponseGroup. read and write must agree for every type, because values
 * are recovered by position alone. Case labels are single-bit values from 1 to 65536; an unlisted
 * type moves no parameters and runs no call.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.GroupAdapter;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZRepositoryRequestGroup is the CP request message for repository group services:
 * it reads and writes its parameters and processes the request
 */
public class OZRepositoryRequestGroup extends OZCPRequestAbstract {
    /** Logger */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestGroup");

    // Group
    private String          gID ;       // Group ID(GroupImpl Repository unique ID use inside of framework)
    private String          oldgID ;    // Old Group ID(GroupImpl Repository unique ID use inside of framework)
    /**
     * Filled only by types 32 and 32768, where it names the destination group of a user or group
     * transfer.
     */
    private String          newgID ;    // New Group ID(GroupImpl Repository unique ID use inside of framework)
    private String          gName ;     // GroupImpl Name
    private String          pgID ;      // Parents GroupImpl ID
    private String          desc ;      // Description

    /**
     * Set by types 32, 1024, 2048, 4096 and 8192; type 16 never reads it, and the new user's ID it
     * creates goes only into the response.
     */
    private String          uID ;       // User ID
    private String          uName ;     // User Name
    /**
     * Travels only with type 16, and read does not add it to the serviceParameter text.
     */
    private String          pwd ;       // User password

    /**
     * Only type 65536 moves this flag; fetchMessage passes it to getGroupList unchanged, and it
     * stays false unless read or setRecursive sets it.
     */
    private boolean         recursive ;

    /**
     * Creates the request and sets its message class name
     */
    public OZRepositoryRequestGroup(){
        // write sends this name ahead of the environment, but read starts at the environment, so
        // the name must already be off the stream when read is called.
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestGroup");
    }
    /**
     * set groupImpl id
     * @param String gID
     */
    public void setgID(String gID){
        this.gID = gID;
    }
    /**
     * get groupImpl id
     * @return String
     */
    public String getgID(){
        return gID;
    }
    /**
     * set old groupImpl id
     * @param String oldgID
     */
    public void setOldgID(String oldgID){
        this.oldgID = oldgID;
    }
    /**
     * get old groupImpl id
     * @return String
     */
    public String getOldgID(){
        return oldgID;
    }
    /**
     * set new groupImpl id
     * @param String newgID
     */
    public void setNewgID(String newgID){
        this.newgID = newgID;
    }
    /**
     * get new groupImpl id
     * @return String
     */
    public String getNewgID(){
        return newgID;
    }
    /**
     * set groupImpl name
     * @param String gName
     */
    public void setgName(String gName){
        this.gName = gName;
    }
    /**
     * get groupImpl name
     * @return String
     */
    public String getgName(){
        return gName;
    }
    /**
     * set Parent groupImpl id
     * @param String pgID
     */
    public void setpgID(String pgID){
        this.pgID = pgID;
    }
    /**
     * get Parent groupImpl id
     * @return String
     */
    public String getpgID(){
        return pgID;
    }
    /**
     * set descriptor
     * @param String desc
     */
    public void setDesc(String desc){
        this.desc = desc;
    }
    /**
     * get descriptor
     * @return String
     */
    public String getDesc(){
        return desc;
    }
    /**
     * set user id
     * @param String uID
     */
    public void setuID(String uID){
        this.uID = uID;
    }
    /**
     * get user id
     * @return String uID
     */
    public String getuID(){
        return uID;
    }
    /**
     * set user name
     * @param String uName
     */
    public void setuName(String uName){
        this.uName = uName;
    }
    /**
     * get user name
     * @return String uName
     */
    public String getuName(){
        return uName;
    }
    /**
     * set user password
     * @param String pwd
     */
    public void setPwd(String pwd){
        this.pwd = pwd;
    }
    /**
     * get user password
     * @return String
     */
    public String getPwd(){
        return pwd;
    }
    /**
     * set recursive flag
     * @param boolean recursive
     */
    public void setRecursive(boolean recursive){
        this.recursive = recursive ;
    }
    /**
     * Read OZDataInputStream object from input stream object<BR>
     * Process read service code and parameters differently
     * @param   OZDataInputStream input data stream
     * @throws  IOException
     */
    public void read(OZDataInputStream in) throws IOException {

        try{
            // The environment comes first and the type second, mirroring write; the switch tests
            // the inherited type field, so it relies on setType having stored the value there.
            env.read(in);
            setType(in.readInt());
            // Each case must pull exactly the values write pushes for the same type, in the same
            // order; for example, type 16 reads uName, pwd, gID and desc, just as write sends
            // them. An unlisted type leaves the stream right after the type and changes no field.
            switch(type){
                // Type 1 carries no group ID; fetchMessage later stores the ID returned by
                // createGroup into gID.
                case 1                  :   gName    =   in.readString();
                                            pgID     =   in.readString();
                                            desc     =   in.readString();
                                            // serviceParameter collects a text summary of the
                                            // parsed inputs, and each case appends only the fields
                                            // it read.
                                            serviceParameter.append("gName=").append(gName).append(", pgID=").append(pgID).append(" desc=").append(desc);
                                            break ;
                case 2                  :   gID      =   in.readString();
                                            gName    =   in.readString();
                                            serviceParameter.append("gID=").append(gID).append(", gName=").append(gName);
                                            break ;
                case 4                  :   gID      =   in.readString();
                                            desc     =   in.readString();
                                            serviceParameter.append("gID=").append(gID).append(", desc=").append(desc);
                                            break ;
                case 8                  :   gID      =   in.readString();
                                            serviceParameter.append("gID=").append(gID);
                                            break ;
                case 16                 :   uName    =   in.readString();
                                            pwd      =   in.readString();
                                            gID      =   in.readString();
                                            desc     =   in.readString();
                                            // pwd is read but not appended, so the password stays
                                            // out of the summary text.
                                            serviceParameter.append("uName=").append(uName).append(", gID=").append(gID).append(", desc=").append(desc);
                                            break ;
                case 32                 :   uID      =   in.readString();
                                            newgID   =   in.readString();
                                            serviceParameter.append("uID=").append(uID).append(", target_gID=").append(newgID);
                                            break ;
                // Types 64 to 512 share one layout, a single gID, and differ only in which lookup
                // fetchMessage runs.
                case 64   :
                case 128  :
                case 256  :
                case 512  :                         gID  =   in.readString();
                                                    serviceParameter.append("gID=").append(gID);
                                                    break;
                case 1024 :                 uID    =   in.readString();
                                            serviceParameter.append("uID=").append(uID);
                                            break;
                // These three types share a uID-then-gID layout; fetchMessage uses it to add,
                // remove or test a group admin.
                case 2048 :
                case 4096 :
                case 8192 :                       uID      =   in.readString();
                                                  gID      =   in.readString();
                                                  serviceParameter.append("uID=").append(uID).append(", gID=").append(gID);
                                                  break ;
                case 16384:                   gID  =   in.readString();
                                              serviceParameter.append("gID=").append(gID);
                                              break ;
                case 32768:                   gID      =   in.readString();
                                              newgID   =   in.readString();
                                              serviceParameter.append("gID=").append(gID).append(", target_gID=").append(newgID);
                                              break ;
                // The boolean follows the ID, matching the order write uses for this type.
                case 65536:                   gID   = in.readString();
                                              recursive = in.readBoolean();
                                              serviceParameter.append("gID=").append(gID).append(", isRecursive=").append(recursive);
                                              break;
            }
        }catch(IOException ioe){
            // The error is logged and rethrown unchanged; fields assigned before the failing read
            // keep their new values.
            cat.error("Error occured during reading Message via network",ioe);
            throw ioe;
        } // end of catch
    } // end of read method

    /**
     * Write OZDataOutputStream object to output stream object<BR>
     * Process write service type and parameters differently
     * @param   OZDataOutputStream output data stream
     * @throws  IOException
     */
    public void write(OZDataOutputStream out) throws IOException {

        try{
            // The class name goes ahead of the environment, and read never consumes it, so the
            // receiving side must take it off first.
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            // The field order for each type must match read exactly; no null checks are made, and
            // unset fields are passed to writeString as they are.
            switch(type){
                case 1                  :   out.writeString(gName);
                                            out.writeString(pgID);
                                            out.writeString(desc);
                                            break;
                case 2                  :   out.writeString(gID);
                                            out.writeString(gName);
                                            break;
                case 4                  :   out.writeString(gID);
                                            out.writeString(desc);
                                            break;
                case 8                  :   out.writeString(gID);
                                            break;
                case 16                 :   out.writeString(uName);
                                            out.writeString(pwd);
                                            out.writeString(gID);
                                            out.writeString(desc);
                                            break;
                case 32                 :   out.writeString(uID);
                                            out.writeString(newgID);
                                            break;
                case 64   :
                case 128  :
                case 256  :
                // This is the same single-gID layout that read uses for 64, 128, 256 and 512.
                case 512  :                         out.writeString(gID);
                                                    break;
                case 1024 :                   out.writeString(uID);
                                              break;
                case 2048 :
                case 4096 :
                case 8192 :                       out.writeString(uID);
                                                  out.writeString(gID);
                                                  break;
                case 16384:                   out.writeString(gID);
                                              break;
                case 32768:                   out.writeString(gID);
                                              out.writeString(newgID);
                                              break;
                case 65536:
                                              out.writeString(gID);
                                              out.writeBoolean(recursive);
                                              break;

            }
            // The flush runs only after every field of the chosen type has been written; an
            // IOException anywhere skips it and is logged and rethrown.
            out.flush();
        }catch(IOException ioe){
            cat.error("Error occured in writing Message on network",ioe);
            throw ioe;
        } // end of catch
    } // end of write method

    /**
     * This process the methods of service type
     * @param   output data stream
     * @throws  OZCPException
     */
    public void fetchMessage(OZDataOutputStream out, HttpServlet hSevlet, HttpServletRequest hURequest) throws OZCPException {

        try {
            cat.debug("Reading Message is successfully completed");
            // The group repository is looked up again on every call, so each request uses whatever
            // repository the factory currently returns.
            IOZRepositoryGroup repositoryGroup = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryGroup();
            // The response echoes this request's type and translated environment before the switch
            // adds the one result that the type produces.
            OZRepositoryResponseGroup rspG = new OZRepositoryResponseGroup();
            // The guard avoids the SecurityPolicy constant-name lookup when debug logging is off.
            if(cat.isDebugEnabled())
                cat.debug("Function Type [" + SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryGroup.class, getType()) + "]");
            rspG.setType(getType());
            this.translateEnv(rspG.getEnvironment());
            switch(getType()){
                // createGroup returns the new group's ID, which overwrites gID and is sent back in
                // the response.
                case 1                  : gID   = repositoryGroup.createGroup(sID,gName,pgID,desc);
                                          rspG.setGroupID(gID);
                                          break;
                // The ID that modifyGroupName returns replaces gID, so the response carries the
                // repository's value rather than the one received.
                case 2                  : gID   = repositoryGroup.modifyGroupName(sID,gID,gName);
                                          rspG.setGroupID(gID);
                                          break;
                // Types 4, 8, 32, 2048, 4096 and 32768 report only a boolean outcome through
                // setSuccessable.
                case 4                  : rspG.setSuccessable(repositoryGroup.modifyGroupDesc(sID,gID,desc));
                                          break;
                case 8                  : rspG.setSuccessable(repositoryGroup.deleteGroup(sID,gID));
                                          break;
                // The repository's new user ID goes straight into the response; this request's uID
                // field is not touched.
                case 16                 : rspG.setUserID(repositoryGroup.createUserInGroup(sID,uName,pwd,gID,desc));
                                          break;
                case 32                 : rspG.setSuccessable(repositoryGroup.transferUser(sID,uID,newgID));
                                          break;
                case 64   :
                                          // Repository results are wrapped in the Impl list and
                                          // info types before they are set on the response; 128,
                                          // 256, 512 and 16384 do the same.
                                          rspG.setUserInfoList(new OZUserInfoListImpl(repositoryGroup.getUserInfoListInGroup(sID,gID)));
                                          break;
                case 128  :
                                          rspG.setGroupInfo(new OZGroupInfoImpl(repositoryGroup.getGroupInfo(sID,gID)));
                                          break;
                case 256  :
                                          rspG.setGroupInfoList(new OZGroupInfoListImpl(repositoryGroup.getSubGroupInfoList(sID,gID)));
                                          break;
                case 512  :
                                          rspG.setGroupInfo(new OZGroupInfoImpl(repositoryGroup.getParentGroupInfo(sID,gID)));
                                          break;
                // Given a user, the response carries that user's group ID through setGroupID.
                case 1024                            : rspG.setGroupID(repositoryGroup.getGroupIdOfUser(sID,uID));
                                                       break;
                case 2048                            : rspG.setSuccessable(repositoryGroup.addGroupAdmin(sID,uID,gID));
                                                       break;
                case 4096                            : rspG.setSuccessable(repositoryGroup.removeGroupAdmin(sID,uID,gID));
                                                       break;
                // Unlike the admin add and remove cases, this answer goes through setGroupable
                // instead of setSuccessable.
                case 8192                            : rspG.setGroupable(repositoryGroup.isUserGroupAdmin(sID,uID,gID));
                                                       break;
                case 16384                           :
                                                       rspG.setUserInfoList(new OZUserInfoListImpl(repositoryGroup.getUserAdminListInGroup(sID,gID)));
                                                       break;
                case 32768                           : rspG.setSuccessable(repositoryGroup.transferGroup(sID,gID,newgID));
                                                       break;
                case 65536                           : // only repositories that declare this access type support it
                                                       // The mask 0x10000 equals this case's value, 65536.
                                                       // For example, an access type of 0x1FFFF keeps
                                                       // 0x10000 after the AND, so the call goes ahead;
                                                       // 0xFFFF gives 0, so OZCPException 10611001 is
                                                       // thrown and no response is written.
                                                       if((repositoryGroup.getAccessTypeGroup() & 0x10000) != 0x10000)
                                                             throw new OZCPException(10611001,"MNGR_REPOSITORY_NOT_SUPPORT");

                                                       // The cast assumes that any repository setting the
                                                       // 0x10000 bit is a GroupAdapter, since getGroupList
                                                       // can be reached only through that type.
                                                       rspG.setGroupInfoList(new OZGroupInfoListImpl(
                                                                          ((GroupAdapter)repositoryGroup).getGroupList(sID,gID, recursive)));
                                                       break;
            }
            // This is reached only when the chosen call returned normally; any exception skips
            // writing the response.
            rspG.write(out);
        }catch(IOException io){
            cat.error("IOException occured during fetching",io);
            // IOExceptions are reported under the fixed code 10901000, and only their message text
            // is kept.
            throw new OZCPException(10901000,io.getMessage());
        }catch(OZRepositoryException re){
            cat.error("OZRepositoryException occured during fetching",re);
            // Repository errors keep their own error code and message when they are rewrapped as
            // OZCPException.
            throw new OZCPException(re.getErrorCode(), re.getMessage());
        }

    } // end of fetchMessage method

} // end of OZRepositoryRequestGroup class
