/*
 * Carries a user-level request identified by a type code; the only type handled is a login check.
 * The wire body is the base header, the type and a ServerInfo. The type switches in read and write
 * have only default branches, so no other fields travel. fetchMessage handles type 34 by calling
 * ClientManager.loginToServer with the received ServerInfo and returns the boolean in an
 * OZSCHDResponseUser. Any other type gets a response with only version and type set.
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

public class OZSCHDRequestUser extends OZSCHDRequestAbstract implements IMessageConst {
    private static final Category logger = Category.getInstance("oz.OZSCHDRequestUser");

    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public OZSCHDRequestUser() {
        setClassName("oz.scheduler.cp.message.OZSCHDRequestUser");
    }

    /**
     * Defaults to 0, which fetchMessage does not handle, so the caller must set the type to get a
     * login result.
     */
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type comes before the ServerInfo, and write keeps the same order.
            this.type = in.readInt();
            this.serverInfo = new ServerInfo();
            this.serverInfo.read(in);
            switch (type) {
                default:
                    break;
            }
        } catch (IOException e) {
            logger.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(type);
        this.serverInfo.write(out);
        switch (type) {
            default:
                break;
        }
    }

    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseUser response;
            response = new OZSCHDResponseUser();
            response.setVersion(this.getVersion());
            response.setType(this.getType());
            logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(this.getType()) + "]");
            ClientManager clientManager = ClientManager.getInstance();
            switch (type) {
                case 34:
                    // The credentials checked are those in the ServerInfo read from the stream.
                    boolean result = clientManager.loginToServer(getServerInfo());
                    response.setIsLogin(result);
                    break;
                default:
                    break;
            }

            response.write(out);
            out.flush();
        } catch (SchedulerException e) {
            // Prints the message to standard output as well as logging it, then rethrows it
            // unchanged.
            System.out.println("::::" + e.getMessage());
            logger.error("Exception occured during fetching", e);
            throw e;
        } catch (IOException e) {
            // An IOException becomes a SchedulerException with code 20701000 and the original
            // message.
            logger.error("Exception occured during fetching", e);
            throw new SchedulerException(20701000, e.getMessage());
        }
    }

}
