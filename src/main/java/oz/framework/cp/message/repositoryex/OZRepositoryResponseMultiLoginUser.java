/*
 * Carries the answer to a multi-login check and converts it to and from the binary stream. Write
 * sends the class name, envelope and type, while read starts at the envelope. Only type 4 adds a
 * payload, the single loginable flag, which both sides must handle in the same position.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseMultiLoginUser extends OZCPResponseAbstract {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryResponseMultiLoginUser");
	
	private int             type;
	private boolean         loginable;
	
	public OZRepositoryResponseMultiLoginUser()
	{
		setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseMultiLoginUser");
	}

	public final void setType(int t)
	{
		type = t;
	}

	public final int getType()
	{
		return type;
	}
	
	public void setLoginable(boolean flag)
	{
		loginable = flag;
	}
	
	public boolean isLoginable()
	{
		return loginable;
	}
	
	public void read(OZDataInputStream in) throws IOException
	{
		try
		{
			env.read(in);
			setType(in.readInt());
											
			// Any type other than 4 has no payload, so loginable keeps its previous value after
			// read.
			switch (type)
			{			
				case 4 :
					loginable = in.readBoolean();
					break;
			}
		}
		catch (IOException e)
		{
			// Logs, then rethrows so the caller still sees the failure.
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}
	}
	
	public void write(OZDataOutputStream out) throws IOException
	{
		try
		{
			out.writeString (getClassName());
			env.write(out);
			out.writeInt(getType());
			
			switch (type)
			{				
				case 4 :
					out.writeBoolean(isLoginable());
					break;
			}
			out.flush();
		}
		catch (IOException e)
		{
			logger.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
