/*
 * Carries the reply to a repository group request, with one payload chosen by an integer type
 * code. write emits the class name, the env header, the type and a type-specific payload. read
 * takes the env header, the type and that payload, and sets only the fields the type uses. Several
 * codes share a layout (a group ID, a single flag, a user list, one group record or a group list),
 * so the two switches must stay in step case by case.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Fields form a union over type codes; only those touched by the current type's branch are
 * meaningful.
 */
public class OZRepositoryResponseGroup extends OZCPResponseAbstract {
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseGroup");

    private int type;

    private String groupID;
    private String userID;

    private boolean successable;
    /**
     * groupable is set only by type 8192, while six different codes set successable.
     */
    private boolean groupable;

    private OZUserInfoListImpl userInfoList;
    private OZGroupInfoImpl groupInfo;
    private OZGroupInfoListImpl groupInfoList;

    public OZRepositoryResponseGroup() {
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseGroup");
    }

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public void setGroupID(final String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setUserID(final String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setSuccessable(final boolean successable) {
        this.successable = successable;
    }

    public boolean isSuccessable() {
        return successable;
    }

    public void setGroupable(final boolean groupable) {
        this.groupable = groupable;
    }

    public boolean getGroupable() {
        return groupable;
    }

    public void setUserInfoList(final OZUserInfoListImpl userInfoList) {
        this.userInfoList = userInfoList;
    }

    public IOZUserInfoList getUserInfoList() {
        return userInfoList;
    }

    public void setGroupInfo(final OZGroupInfoImpl groupInfo) {
        this.groupInfo = groupInfo;
    }

    public IOZGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfoList(final OZGroupInfoListImpl groupInfoList) {
        this.groupInfoList = groupInfoList;
    }

    public IOZGroupInfoList getGroupInfoList() {
        return groupInfoList;
    }

    @Override
    public void read(final OZDataInputStream in) throws IOException {
        try {
            // read starts at the env header, so the class name that write puts first must be
            // consumed by the caller before read runs.
            super.env.read(in);

            // The type is stored before the payload, so a failed payload read leaves the new type
            // with stale or unset fields.
            setType(in.readInt());

            switch (type) {
                // Codes 1, 2 and 1024 all carry just a group ID string.
                case 1:
                case 2:
                    this.groupID = in.readString();
                    break;
                case 4:
                case 8:
                case 32:
                // These four codes, and 2048 and 4096 below, each carry only a boolean into
                // successable.
                case 32768:
                    this.successable = in.readBoolean();
                    break;
                case 16:
                    this.userID = in.readString();
                    break;
                case 64:
                    // Codes 64 and 16384 share the user-list layout, 128 and 512 the single group
                    // record, and 256 and 65536 the group list; each list or record class reads
                    // its own section.
                    this.userInfoList = new OZUserInfoListImpl();
                    this.userInfoList.read(in);

                    break;
                case 128:
                    this.groupInfo = new OZGroupInfoImpl();
                    this.groupInfo.read(in);

                    break;
                case 256:
                    this.groupInfoList = new OZGroupInfoListImpl();
                    this.groupInfoList.read(in);

                    break;
                case 512:
                    this.groupInfo = new OZGroupInfoImpl();
                    this.groupInfo.read(in);

                    break;
                case 1024:
                    this.groupID = in.readString();
                    break;
                case 2048:
                case 4096:
                    this.successable = in.readBoolean();
                    break;
                case 8192:
                    this.groupable = in.readBoolean();
                    break;
                case 16384:
                    this.userInfoList = new OZUserInfoListImpl();
                    this.userInfoList.read(in);

                    break;
                case 65536:
                    this.groupInfoList = new OZGroupInfoListImpl();
                    this.groupInfoList.read(in);

                    break;
                // Unknown codes read nothing after the type, and write writes nothing for them, so
                // both sides stay aligned.
                default:
                    break;
            }

        } catch (final IOException ie) {
            // Logged and rethrown unchanged, so the caller still sees the read failure.
            logger.error("Error occured during reading Message via network", ie);
            throw ie;
        }
    }

    @Override
    public void write(final OZDataOutputStream out) throws IOException {
        try {
            // The class name precedes the env header on the wire.
            out.writeString(getClassName());
            super.env.write(out);

            out.writeInt(getType());

            switch (type) {
                case 1:
                case 2:
                    out.writeString(this.groupID);
                    break;
                case 4:
                case 8:
                case 32:
                case 32768:
                    out.writeBoolean(this.successable);
                    break;
                case 16:
                    out.writeString(this.userID);
                    break;
                case 64:
                    // The object fields used by these branches must be non-null, because write
                    // calls their write method directly; read creates them, but a sender must set
                    // them through the setters.
                    this.userInfoList.write(out);
                    break;
                case 128:
                    this.groupInfo.write(out);
                    break;
                case 256:
                    this.groupInfoList.write(out);
                    break;
                case 512:
                    this.groupInfo.write(out);
                    break;
                case 1024:
                    out.writeString(this.groupID);
                    break;
                case 2048:
                case 4096:
                    out.writeBoolean(this.successable);
                    break;
                case 8192:
                    out.writeBoolean(this.groupable);
                    break;
                case 16384:
                    this.userInfoList.write(out);
                    break;
                case 65536:
                    this.groupInfoList.write(out);
                    break;
                default:
                    break;
            }

            // Flushes so the complete message is pushed out before write returns.
            out.flush();

        } catch (final IOException ie) {
            // Logged and rethrown unchanged, so callers see the write failure.
            logger.error("Error occured in writing Message on network", ie);
            throw ie;
        }
    }
}
