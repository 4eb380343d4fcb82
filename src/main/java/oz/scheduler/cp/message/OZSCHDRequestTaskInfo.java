/*
 * Carries one task or task-group request between client and scheduler server, chosen by an integer
 * type code. write emits the base header, the type and the ServerInfo, then only the fields that
 * type needs. read consumes the same sequence in the same order, so the two switches must stay in
 * step. On the receiving side fetchMessage runs after read: it sends the type to ClientManager,
 * TaskInfoManager, LocalFileManager, LegacyOzsFile or a framework scheduler API. It then fills an
 * OZSCHDResponseTaskInfo that echoes the request's version and type, and writes it to the given
 * stream.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.LocalFileManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.task.LegacyOzsFile;
import oz.util.SortProperties;

public class OZSCHDRequestTaskInfo extends OZSCHDRequestAbstract implements IMessageConst {
    private static final Category logger = Category.getInstance("oz.OZSCHDRequestTaskInfo");

    /**
     * Server connection and credentials for the request. write sends it before the type switch, so
     * it must be set for every type.
     */
    protected ServerInfo info;

    public ServerInfo getServerInfo() {
        return info;
    }

    public void setServerInfo(ServerInfo info) {
        this.info = info;
    }

    public OZSCHDRequestTaskInfo() {
        setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskInfo");
    }

    /**
     * Task id used only by type 22. It starts as an empty string rather than null.
     */
    protected String taskId = "";

    /**
     * Type code set by the caller. It decides which fields read and write carry and which call
     * fetchMessage makes. Codes outside the switches carry only the header and ServerInfo and make
     * no call, yet still get a response.
     */
    protected int type;

    /**
     * Task properties, sent only for type 23 and passed to ClientManager.setTaskInfo together with
     * exportMap.
     */
    protected SortProperties prop;

    /**
     * Export mapping for type 23. On the wire it travels right after prop.
     */
    protected SortProperties exportMap;

    /**
     * Item, category and group names travel together for type 38, in the order item, category,
     * group.
     */
    protected String itemName;

    protected String groupName;

    protected String categoryName;

    /**
     * Path passed to LocalFileManager.listOzsFiles for type 52, and as the first argument of
     * LegacyOzsFile.convertFiles for type 53.
     */
    protected String oldFilePath;

    /**
     * Second path, sent only for type 53.
     */
    protected String newFilePath;

    /** 信息をまとめている taskGroup の名称*/
    protected String taskGroupName;

    /** 名称変更前の taskGroup の名称 */
    protected String old_GroupName;

    /** 名称変更後の taskGroup の名称 */
    protected String new_GroupName;

    /**
     * Task ids for types 89 and 97. On the wire the ids are preceded by the array length, so write
     * needs a non-null array for those types.
     */
    protected String[] taskIDList;

    /**
     * Destination group name for types 87, 89 and 97. For type 87 it is written before
     * taskGroupName.
     */
    protected String target_GroupName;

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SortProperties getProperty() {
        return this.prop;
    }

    public void setProperty(SortProperties prop) {
        this.prop = prop;
    }

    public SortProperties getExportProperty() {
        return exportMap;
    }

    public void setExportProperty(SortProperties exportMap) {
        this.exportMap = exportMap;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOldFilePath() {
        return oldFilePath;
    }

    public void setOldFilePath(String oldFilePath) {
        this.oldFilePath = oldFilePath;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    /**
     * taskGroup の名称を取得します。
     * @return String
     */
    public String getTaskGroupName() {
        return taskGroupName;
    }

    /**
     * taskGroup の名称を設定します。
     * @param taskGroupName_p
     */
    public void setTaskGroupName(String taskGroupName_p) {
        this.taskGroupName = taskGroupName_p;
    }

    /**
     * 名称変更前の taskGroup の名称を取得します。
     * @return String
     */
    public String getOldTaskGroupName() {
        return old_GroupName;
    }

    /**
     * 名称変更前の taskGroup の名称を設定します。
     * @param groupName_p
     */
    public void setOldTaskGroupName(String groupName_p) {
        this.old_GroupName = groupName_p;
    }

    /**
     * 名称変更後の taskGroup の名称を取得します。
     * @return String
     */
    public String getNewTaskGroupName() {
        return new_GroupName;
    }

    /**
     * 名称変更後の taskGroup の名称を設定します。
     * @param groupName_p
     */
    public void setNewTaskGroupName(String groupName_p) {
        this.new_GroupName = groupName_p;
    }

    /**
     * taskID のリストを取得する
     * @return String[]
     */
    public String[] getTaskIDList() {
        return taskIDList;
    }

    /**
     * taskID を設定する
     * @param taskIDList_p
     */
    public void setTaskIDList(String[] taskIDList_p) {
        this.taskIDList = taskIDList_p;
    }

    /**
     * 移動・コピー先の TaskGroupName を設定する
     * @param groupName_p
     */
    public void setTargetGroupName(String groupName_p) {
        this.target_GroupName = groupName_p;
    }

    /**
     * Decodes the body after the base fields: the type, a ServerInfo, then that type's fields in
     * exactly the order write produced them. An IOException is logged and rethrown, which leaves
     * the object partly filled.
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            this.type = in.readInt();
            // A new ServerInfo is built on every read, so one set earlier through setServerInfo is
            // replaced.
            this.info = new ServerInfo();
            this.info.read(in);
            switch (type) {
                case 23:
                    // Two maps in fixed order: task properties first, then the export mapping.
                    prop = readProperties(in);
                    exportMap = readProperties(in);
                    break;
                case 22:
                    this.taskId = in.readString();
                    break;
                case 24:
                    break;
                case 38:
                    this.itemName = in.readString();
                    this.categoryName = in.readString();
                    this.groupName = in.readString();
                    break;
                case 52:
                    this.oldFilePath = in.readString();
                    break;
                case 53:
                    this.oldFilePath = in.readString();
                    this.newFilePath = in.readString();
                    break;
                case 87:
                    this.target_GroupName = in.readString();
                    this.taskGroupName = in.readString();
                    break;
                case 90:
                    this.taskGroupName = in.readString();
                    break;
                case 88:
                    this.old_GroupName = in.readString();
                    this.new_GroupName = in.readString();
                    break;
                // Same two-name layout as type 88; only the call in fetchMessage differs
                // (moveGroup instead of renameGroup).
                case 96:
                    this.old_GroupName = in.readString();
                    this.new_GroupName = in.readString();
                    break;
                case 89:
                    // The count prefix sizes the array. Example: 2, then "a", "b", then "g" yields
                    // taskIDList {a, b} and target group g. A negative count throws
                    // NegativeArraySizeException, which is not an IOException and so passes the
                    // catch without being logged.
                    int taskSize = in.readInt();
                    this.taskIDList = new String[taskSize];
                    for (int i = 0; i < taskSize; i++) {
                        this.taskIDList[i] = in.readString();

                    }
                    this.target_GroupName = in.readString();
                    break;
                case 97:
                    // Same layout as type 89; fetchMessage sends this one to copyTasks instead of
                    // moveTasks.
                    int taskcSize = in.readInt();
                    this.taskIDList = new String[taskcSize];
                    for (int i = 0; i < taskcSize; i++) {
                        this.taskIDList[i] = in.readString();
                    }
                    this.target_GroupName = in.readString();
                    break;
                case 91:
                    this.taskGroupName = in.readString();
                    break;
                case 92:
                    this.taskGroupName = in.readString();
                    break;
                case 94:
                    this.taskGroupName = in.readString();
                    break;
                // Unknown types read nothing more, matching the default branch in write.
                default:
                    break;
            }
        } catch (IOException e) {
            logger.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    /**
     * Mirror of read, so any field added here must be read at the same point there. info must be
     * non-null for every type, and taskIDList for types 89 and 97, or a NullPointerException
     * escapes.
     */
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(type);
        info.write(out);
        switch (type) {
            case 23:
                writeProperties(out, prop);
                writeProperties(out, exportMap);
                break;
            case 22:
                out.writeString(taskId);
                break;
            case 24:
                break;
            case 38:
                out.writeString(itemName);
                out.writeString(categoryName);
                out.writeString(groupName);
                break;
            case 52:
                out.writeString(oldFilePath);
                break;
            case 53:
                out.writeString(oldFilePath);
                out.writeString(newFilePath);
                break;
            case 87:
                out.writeString(target_GroupName);
                out.writeString(taskGroupName);
                break;
            case 90:
                out.writeString(taskGroupName);
                break;
            case 88:
                out.writeString(old_GroupName);
                out.writeString(new_GroupName);
                break;
            case 96:
                out.writeString(old_GroupName);
                out.writeString(new_GroupName);
                break;
            case 89:
                out.writeInt(taskIDList.length);
                for (int i = 0; i < taskIDList.length; i++) {
                    out.writeString(taskIDList[i]);
                }
                out.writeString(target_GroupName);
                break;
            case 97:
                out.writeInt(taskIDList.length);
                for (int i = 0; i < taskIDList.length; i++) {
                    out.writeString(taskIDList[i]);
                }
                out.writeString(target_GroupName);
                break;
            case 91:
                out.writeString(taskGroupName);
                break;
            case 92:
                out.writeString(taskGroupName);
                break;
            case 94:
                out.writeString(taskGroupName);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the decoded request and answers on out; the response is written and flushed only when
     * the call succeeds. A SchedulerException is rethrown unchanged. An IOException becomes a
     * SchedulerException with its message, and an OZCPException from the framework API becomes one
     * with code 20701000.
     */
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseTaskInfo response;
            response = new OZSCHDResponseTaskInfo();
            response.setVersion(this.getVersion());
            response.setType(this.getType());
            logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(this.getType()) + "]");
            ClientManager clientManager = ClientManager.getInstance();
            // Types 87 through 97 go to TaskInfoManager, types 22 to 24 to ClientManager.
            TaskInfoManager groupManager = TaskInfoManager.getInstance();
            switch (type) {
                case 23:
                    // The id that setTaskInfo returns for the stored task goes back to the caller
                    // in the response.
                    String taskId = clientManager.setTaskInfo(info, prop, exportMap);
                    response.setTaskId(taskId);
                    break;
                case 22:
                    clientManager.removeTaskInfo(info, this.taskId);
                    break;
                case 24:
                    oz.scheduler.ScheduledTask[] serverInfo = clientManager.getTaskInfoList(info);
                    response.setTaskList(serverInfo);
                    break;
                case 38:
                    OZFrameworkSchedulerAPI api = null;
                    // A daemon server is reached by IP and port, any other by URL. Both use the
                    // request's id and password.
                    if (this.info.getIsDaemon()) {
                        api = new OZFrameworkSchedulerAPI(info.getIP(), info.getPortNo(), info.getID(), info.getPWD(), false);
                    } else {
                        api = new OZFrameworkSchedulerAPI(info.getURL(), info.getID(), info.getPWD(), false);
                    }
                    oz.framework.odm.OdiDataset[] list = api.getODIList(itemName, categoryName);
                    response.setODIList(list);
                    break;
                case 52:
                    String[] ozsFileList = LocalFileManager.listOzsFiles(oldFilePath);
                    response.setOldOZSList(ozsFileList);
                    break;
                case 53:
                    LegacyOzsFile.convertFiles(oldFilePath, newFilePath);
                    break;
                case 87:
                    groupManager.createGroup(info, target_GroupName, taskGroupName);
                    break;
                case 90:
                    groupManager.deleteGroup(info, taskGroupName);
                    break;
                case 88:
                    groupManager.renameGroup(info, old_GroupName, new_GroupName);
                    break;
                case 96:
                    groupManager.moveGroup(info, old_GroupName, new_GroupName);
                    break;
                case 89:
                    // The response carries the id list returned by moveTasks, not the list from
                    // the request.
                    String[] moveTaskIDList = groupManager.moveTasks(info, target_GroupName, taskIDList);
                    response.setTaskIDList(moveTaskIDList);
                    break;
                case 97:
                    String[] copyTaskIDList = groupManager.copyTasks(info, target_GroupName, taskIDList);
                    response.setTaskIDList(copyTaskIDList);
                    break;
                case 91:
                    oz.scheduler.group.GroupInfo taskGroupInfo = groupManager.getGroup(info, taskGroupName);
                    response.setTaskGroupInfo(taskGroupInfo);
                    break;
                case 92:
                    oz.scheduler.group.GroupInfoList taskGroupInfoList = groupManager.getGroupTree(info, taskGroupName, false);
                    response.setTaskGroupInfoList(taskGroupInfoList);
                    break;
                case 94:
                    oz.scheduler.ScheduledTask[] taskInfoList = groupManager.getTasks(info, taskGroupName);
                    response.setTaskList(taskInfoList);
                    break;
                default:
                    break;
            }
            // Reached for unknown types as well, so on success the client always gets a response
            // carrying at least version and type.
            response.write(out);
            out.flush();
        } catch (SchedulerException e) {
            logger.error("Exception occured during fetching", e);
            throw e;
        } catch (IOException e) {
            logger.error("Exception occured during fetching", e);
            throw new SchedulerException(e.getMessage());
        } catch (OZCPException e) {
            logger.error("Exception occured during fetching", e);
            throw new SchedulerException(20701000, e.getMessage());
        }
    }

}
