/*
 * Carries one item history operation as a typed message, where the integer type decides which item
 * fields travel and which history call runs. write sends the class name, the environment, the type
 * and then that type's fields. read restores the environment, the type and the same fields in the
 * same order into this object's state. fetchMessage then runs the matching call and writes an
 * OZRepositoryResponseItemHistory. Types 1 to 16 call the history interface directly, while 32 to
 * 256 first test a matching access type bit and then go through the adapter factory or an
 * ItemHistoryAdapter cast.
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
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.ItemHistoryAdapter;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZRepositoryRequestItemHistory is the CP request message for repository item history services:
 * it reads and writes its parameters and processes the request
 */
public class OZRepositoryRequestItemHistory extends OZCPRequestAbstract {
    /** Logger */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestItemHistory");

    /**
     * Read for every listed type, always first in the parameter layout.
     */
    private String          iID;
    /**
     * Moved by types 1 and 128, after the version.
     */
    private String          iComment;
    /**
     * Moved by types 1, 2, 16, 64 and 128; it stays 0 unless read or the setter fills it.
     */
    private int             itemVersion;
    /**
     * Moved by types 2 and 32; for type 2 it is only echoed onto the response, while type 32 also
     * passes it to the lookup.
     */
    private boolean         compress;
    /**
     * Moved as a long by types 32 and 64, after iID for 32 and after the version for 64.
     */
    private long            dateTime;
    /**
     * Only type 32 moves this flag, and it comes last in that layout.
     */
    private boolean         objStream ;

    /**
     * Creates the request and sets its message class name
     */
    public OZRepositoryRequestItemHistory(){
        // write sends this name ahead of the environment, and read starts after it.
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestItemHistory");
    }
    /**
     * set item id
     * @param String iID
     */
    public void setiID(String iID){
        this.iID = iID;
    }
    /**
     * get item id
     * @return String iID
     */
    public String getiID(){
        return iID;
    }
    /**
     * set item comment
     * @param String iComment
     */
    public void setiComment(String iComment){
        this.iComment = iComment;
    }
    /**
     * get item comment
     * @return String
     */
    public String getiComment(){
        return iComment;
    }
    /**
     * set item version
     * @param int itemVersion
     */
    public void setItemVersion(int itemVersion){
        this.itemVersion = itemVersion;
    }
    /**
     * get item version
     * @return int
     */
    public int getItemVersion(){
        return itemVersion;
    }
    /**
     * set item Compression (true or false)
     * @param boolean compress
     */
    public void setCompress(boolean compress){
        this.compress = compress;
    }
    /**
     * get item Compression (true or false)
     * @return boolean
     */
    public boolean isCompress(){
        return compress;
    }
    /**
     * set item date
     * @param long dateTime
     */
    public void setDateTime(long dateTime){
        this.dateTime = dateTime;
    }
    /**
     * get item date
     * @return long
     */
    public long getDateTime(){
        return dateTime;
    }
    /**
     * set serialize stream object (true: yes, false: no)
     * @param boolean
     */
    public void setObjStream(boolean objStream){
        this.objStream = objStream;
    }
    /**
     * is serialize stream object
     * @return boolean objStream
     */
    public boolean isObjStream(){
        return objStream;
    }
    /**
     * Read OZDataInputStream object from input stream object<BR>
     * Process read service code and parameters differently
     * @param   OZDataInputStream input data stream
     * @throws  IOException
     */

    public void read(OZDataInputStream in) throws IOException {

        try{
            // The environment and then the type, as write lays them out; the switch tests the
            // inherited type field that setType fills.
            env.read(in);
            setType(in.readInt());
            // Each case reads exactly what write emits for that type; for type 32 that is iID,
            // dateTime as a long, compress and then objStream. Unlisted types read nothing further
            // and change no field.
            switch(type){

                case 1                   :     iID      = in.readString();
                                               itemVersion  = in.readInt();
                                               iComment = in.readString();
                                               serviceParameter.append("iID=").append(iID).append(", itemVersion=").append(itemVersion).append(", Comment").append(iComment);
                                               break ;

                case 2                   :     iID  = in.readString();
                                               itemVersion  = in.readInt();
                                               compress = in.readBoolean();
                                               serviceParameter.append("iID=").append(iID).append(", itemVersion=").append(itemVersion).append(", isCompress").append(compress);
                                               break;
                // Types 4 and 256 share the single-iID layout with type 8, which has its own case
                // only here in read.
                case 4                        :
                case 256                          :
                                               iID  = in.readString();
                                               serviceParameter.append("iID=").append(iID);
                                               break ;

                case 8                    :    iID  = in.readString();
                                               serviceParameter.append("iID=").append(iID);
                                               break;
                case 16                   :    iID           = in.readString();
                                               itemVersion   = in.readInt();
                                               serviceParameter.append("iID=").append(iID).append(", itemVersion=").append(itemVersion);
                                               break;
                // This is the longest layout: a string, a long and two booleans, in that order.
                case 32                       : iID     = in.readString();
                                                dateTime = in.readLong();
                                                compress = in.readBoolean();
                                                objStream = in.readBoolean();
                                                serviceParameter.append("iID=").append(iID).append(", datetime=").append(dateTime).append(",isCompress=").append(compress).append(",isObjStream=").append(objStream);
                                                break;
                case 64                        : iID  = in.readString();
                                                 itemVersion  = in.readInt();
                                                 dateTime = in.readLong();
                                                 serviceParameter.append("iID=").append(iID).append(", itemVersion=").append(itemVersion).append(",datetime=").append(dateTime);
                                                 break;
                case 128                    :    iID  = in.readString();
                                                 itemVersion  = in.readInt();
                                                 iComment = in.readString();
                                                 serviceParameter.append("iID=").append(iID).append(", itemVersion=").append(itemVersion).append(",iComment=").append(iComment);
                                                 break;

            }
        }catch(IOException ioe){
            // The error is logged and rethrown unchanged; fields assigned before the failure keep
            // their new values.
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
            // The class name precedes the environment, and read does not consume it.
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            // The layouts here must match read for each type; unset fields are written with their
            // current values, including null strings and zero numbers.
            switch(type){
                case 1                  :      out.writeString(iID);
                                               out.writeInt(itemVersion);
                                               out.writeString(iComment);
                                               break;

                case 2                  :      out.writeString(iID);
                                               out.writeInt(itemVersion);
                                               out.writeBoolean(compress);
                                               break;

                // Types 4, 256 and 8 all send a lone iID.
                case 4                        :
                case 256                          :
                case 8                        :out.writeString(iID); break;
                case 16                       :out.writeString(iID);
                                               out.writeInt(itemVersion);
                                               break;
                case 32                       :out.writeString(iID);
                                               out.writeLong(dateTime);
                                               out.writeBoolean(compress);
                                               out.writeBoolean(objStream);
                                               break;
                case 64                        :
                                               out.writeString(iID);
                                               out.writeInt(itemVersion);
                                               out.writeLong(dateTime);
                                               break;
                case 128                    :  out.writeString(iID);
                                               out.writeInt(itemVersion);
                                               out.writeString(iComment);
                                               break;

            }
            // The flush runs only after every field of the type is written; an IOException skips
            // it and is logged and rethrown.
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
            // The factory reference is kept because type 32 fetches its stream through the factory
            // rather than through the history repository.
            OZRepositoryAdapterManager repositoryFactory = OZRepositoryAdapterFactory.getInstance();
            IOZRepositoryItemHistory repositoryItemHistory = repositoryFactory.getOZRepositoryItemHistory();
            OZRepositoryResponseItemHistory rspI = new OZRepositoryResponseItemHistory();
            // The guard skips the SecurityPolicy constant-name lookup unless debug logging is on.
            if(cat.isDebugEnabled())
                cat.debug("Function Type [" + SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryItemHistory.class, getType()) + "]");
            // The response carries this request's type and translated environment, whatever the
            // switch adds afterwards.
            rspI.setType(getType());
            this.translateEnv(rspI.getEnvironment());

            // the extended services are only available when the repository declares their access type bit
            switch(getType()){
                case 1                  :  rspI.setSuccessable(repositoryItemHistory.rollBackItem(sID,iID,itemVersion,iComment));
                                           break;
                // compress is not passed to getItemByVersion; it is only copied onto the response
                // along with the fetched stream.
                case 2                  :  rspI.setItemStream(repositoryItemHistory.getItemByVersion(sID,iID,itemVersion));
                                           rspI.setCompress(compress);
                                           break;

                // Types 4 and 8 both return a history list, one from getHistoryItemList and the
                // other from getDeleteHistoryItemInfo.
                case 4                        : rspI.setHistoryInfoList(new OZHistoryInfoListImpl(repositoryItemHistory.getHistoryItemList(sID,iID)));
                                                break;
                case 8                            : rspI.setHistoryInfoList(new OZHistoryInfoListImpl(repositoryItemHistory.getDeleteHistoryItemInfo(sID,iID)));
                                                break;

                case 16                       : rspI.setSuccessable(repositoryItemHistory.removeHistoryItem(sID,iID,itemVersion));
                                                break;
                // Each mask equals its case value, here 0x20 for 32. For example, an access type
                // of 0xE0 ANDed with 0x20 gives 0x20, so the call proceeds; 0x1C0 gives 0, so
                // OZCPException 10611001 is thrown before any response is written.
                case 32                       : if((repositoryItemHistory.getAccessTypeItemHistory() & 0x20) != 0x20)
                                                     throw new OZCPException(10611001,"MNGR_REPOSITORY_NOT_SUPPORT");

                                                // Unlike type 2, both compress and objStream are
                                                // passed to the lookup and are then also set on the
                                                // response.
                                                rspI.setItemStream(repositoryFactory.getHistoryItemByDatetime(repositoryItemHistory,sID,iID,dateTime,compress,objStream));
                                                rspI.setObjSteam(objStream);
                                                rspI.setCompress(compress);
                                                break;

                case 64                        : if((repositoryItemHistory.getAccessTypeItemHistory() & 0x40) != 0x40)
                                                     throw new OZCPException(10611001,"MNGR_REPOSITORY_NOT_SUPPORT");

                                                 // The cast relies on any repository that sets bit
                                                 // 0x40 being an ItemHistoryAdapter; types 128 and
                                                 // 256 rely on the same with their own bits.
                                                 rspI.setSuccessable(
                                                      ((ItemHistoryAdapter)repositoryItemHistory).setItemStatus(sID,iID,
                                                                                                               itemVersion,dateTime));

                                                 break;
                case 128                    :   if((repositoryItemHistory.getAccessTypeItemHistory() & 0x80) != 0x80)
                                                     throw new OZCPException(10611001,"MNGR_REPOSITORY_NOT_SUPPORT");

                                                 rspI.setSuccessable(
                                                    ((ItemHistoryAdapter)repositoryItemHistory).setItemStatusNote(sID,iID,
                                                                                                      itemVersion,iComment));

                                                 break;
                // Type 256 uses the same wire layout as type 4, but it reads history through the
                // adapter's getItemHistory instead of getHistoryItemList.
                case 256                           : if((repositoryItemHistory.getAccessTypeItemHistory() & 0x100) != 0x100)
                                                     throw new OZCPException(10611001,"MNGR_REPOSITORY_NOT_SUPPORT");

                                                 rspI.setHistoryInfoList(new OZHistoryInfoListImpl(
                                                               ((ItemHistoryAdapter)repositoryItemHistory).getItemHistory(sID,iID)));
                                                 break;
            }
            // This is written only after the chosen call returned; an exception means this method
            // writes no response.
            rspI.write(out);
        }catch(IOException io){
            cat.error("IOException occured during fetching",io);
            // IOExceptions map to the fixed code 10901000 with only their message kept, while
            // repository errors keep their own code.
            throw new OZCPException(10901000,io.getMessage());
        }catch(OZRepositoryException re){
            cat.error("OZRepositoryException occured during fetching",re);
            throw new OZCPException(re.getErrorCode(),re.getMessage());
        }

    } // end of fetchMessage method

} // end of OZRepositoryRequestItemHistory class
