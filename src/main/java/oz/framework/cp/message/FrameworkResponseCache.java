/*
 * Carries a set of string properties for message type 420 between server and client. write sends
 * the class name, environment and type, then a count followed by key and value pairs; read
 * consumes the environment and type and rebuilds a SortProperties from those pairs. Other types
 * carry no body.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseCache extends OZCPResponseAbstract implements OZFrameworkConst
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseCache");
	
	protected int type;

	protected SortProperties prop;
	

	public FrameworkResponseCache()
	{
		super();

		setClassName("oz.framework.cp.message.FrameworkResponseCache");
	}

	public int getType()
	{
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	public SortProperties getProperty()
	{
		return prop;
	}
	
	/**
	 * @param props
	 */
	public void setProperty(SortProperties props)
	{
		this.prop = props;
	}
	

	public void read(OZDataInputStream in) throws IOException
	{
		try
		{
			env.read(in);
			setType(in.readInt());
          
			switch (type)
			{
				case 420 :

					int size = in.readInt();
					prop = new SortProperties();
					// Pairs are taken in the order they were written; a count of zero or less
					// yields an empty set.
					for(int i=0;i<size;i++)
					{
						prop.setProperty(in.readString(), in.readString());
					}

					break;
			}
		}
		catch (IOException ie)
		{
			cat.error("Error occured during reading Message via network", ie);
			throw ie;
		}
	}

	/**
	 * @param out
	 * @throws IOException
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		try
		{
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());

			int i = 0;
			int size = 0;
			
			switch (type)
			{
				case 420 :

					// The count comes from prop.size() while the pairs come from propertyNames();
					// read trusts the count, so both must cover the same keys, and prop must be
					// set before a type 420 write.
					out.writeInt(prop.size());
					Vector keyList = prop.propertyNames();

					for(i=0;i<keyList.size();i++)
					{
						String key = (String)keyList.elementAt(i);
						out.writeString(key);
						// A key without a value is sent as an empty string.
						out.writeString(prop.getProperty(key, ""));
					}
					break;
			}

			out.flush();
		}
		catch (IOException ie)
		{
			cat.error("Error occured in writing Message on network", ie);
			throw ie;
		}
	}
}
