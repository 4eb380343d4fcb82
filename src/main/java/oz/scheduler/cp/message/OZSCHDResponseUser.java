/*
 * Tells the client how a user request ended. After the superclass header, write sends the request
 * type and, only when that type is LOGIN_SERVER, a boolean saying whether the login was accepted.
 * read expects exactly that shape. For any other type no boolean is on the wire, and isLogin keeps
 * its earlier value, which is false on a new object.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;

/**
 * Answer to an OZSCHDRequestUser; for the login type it carries whether the OZ server accepted
 * the user.
 */
public class OZSCHDResponseUser extends OZSCHDResponseAbstract implements IMessageConst
{
    private int type;
    private boolean isLogin;

    public OZSCHDResponseUser()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseUser");
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean getIsLogin()
    {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin)
    {
        this.isLogin = isLogin;
    }

    public void read(OZDataInputStream in) throws IOException
    {
        super.read(in);
        type = in.readInt();
        if (type == LOGIN_SERVER)
            isLogin = in.readBoolean();
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);
        out.writeInt(type);
        if (type == LOGIN_SERVER)
            out.writeBoolean(isLogin);
    }
}
