/*
 * Carries the result of an item history request and converts it to and from the binary stream.
 * Read and write switch on a numeric type sent after the envelope, and each case must handle the
 * same fields in the same order. Types 1, 16, 64 and 128 carry only a success flag. Types 2 and 32
 * carry one item body whose reader or writer is chosen by the compress flag. Types 4, 8 and 256
 * delegate their payload to a history list.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Object to convey item-data via network
 *
 */
public class OZRepositoryResponseItemHistory extends OZCPResponseAbstract {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryResponseItemHistory");	
	
	private int                   type;
	private String                itemID;
	private boolean               successable;
	private InputStream           itemStream;
	private boolean               compress;
	/**
	 * Sent only in type 32, after compress; it does not change which reader or writer handles the
	 * body.
	 */
	private boolean               objSteam;
	private OZHistoryInfoListImpl historyInfoList;


	public OZRepositoryResponseItemHistory()
	{
		setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseItemHistory");
	}

	public final void setType(int t)
	{
		type = t;
	}

	public final int getType()
	{
		return type;
	}

	public void setItemID(String id)
	{
		itemID = id;
	}

	public String getItemID()
	{
		return itemID;
	}

	public void setSuccessable(boolean flag)
	{
		successable = flag;
	}

	public boolean isSuccessable()
	{
		return successable;
	}

	public void setItemStream(InputStream i)
	{
		itemStream = i;
	}

	public InputStream getItemStream()
	{
		return itemStream;
	}

	public void setCompress(boolean flag)
	{
		compress = flag;
	}

	public boolean isCompress()
	{
		return compress;
	}

	public void setObjSteam(boolean objSteam) {
		this.objSteam = objSteam;
	}

	public boolean isObjSteam() {
		return objSteam;
	}
	
	public void setHistoryInfoList(OZHistoryInfoListImpl historyInfoList) {
		this.historyInfoList = historyInfoList;
	}
	
	public IOZHistoryInfoList getHistoryInfoList() {
		return historyInfoList;
	}
	
	public void read(OZDataInputStream in) throws IOException
	{
		try
		{
			// Starts at the envelope; the class name that write puts first must already be
			// consumed before this is called.
			env.read(in);
			setType(in.readInt());

			// the message type selects the layout of the payload
			switch (type)
			{
				case 1 :
					successable = in.readBoolean();
					break;

				// A compressed body goes through readGzipItem, otherwise readItem. Write pairs
				// these with writeZipItem and writeItem.
				case 2 :
					compress = in.readBoolean();
					if (compress)
						itemStream = StreamUtils.readGzipItem(in);
					else
						itemStream = StreamUtils.readItem(in);
					break;

				// Types 4 and 256, like type 8, read a fresh history list, replacing any earlier
				// one.
				case 4 :
				case 256 :					
					historyInfoList = new OZHistoryInfoListImpl();
					historyInfoList.read(in);
					break;

				case 8 :
					historyInfoList = new OZHistoryInfoListImpl();
					historyInfoList.read(in);
					break;

				case 16 :
					successable = in.readBoolean();
					break;

				case 32 :
					compress = in.readBoolean();
					objSteam = in.readBoolean();
					if (compress)
						itemStream = StreamUtils.readGzipItem(in);
					else
						itemStream = StreamUtils.readItem(in);
					break;

				case 64 :							
					successable = in.readBoolean();
					break;

				case 128 :					
					successable = in.readBoolean();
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
	
	/**
	 * Needs the fields of the chosen type set beforehand: historyInfoList for types 4, 8 and 256,
	 * and the item stream for types 2 and 32.
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		try
		{
			out.writeString (getClassName());
			env.write(out);
			out.writeInt(getType());

			switch (type)
			{				
				case 1 :
					out.writeBoolean(successable);
					break;

				case 2 :
					out.writeBoolean(compress);
					if (compress)
						StreamUtils.writeZipItem(out, getItemStream());
					else
						StreamUtils.writeItem(out, getItemStream());
					break;

				case 4 :
				case 256 :
					historyInfoList.write(out);
					break;

				case 8 :
					historyInfoList.write(out);
					break;

				case 16 :
					out.writeBoolean(isSuccessable());
					break;

				case 32 :
					out.writeBoolean(compress);
					out.writeBoolean(objSteam);
					if (compress)
						StreamUtils.writeZipItem(out, getItemStream());
					else
						StreamUtils.writeItem(out, getItemStream());
					break;

				case 64 :							
					out.writeBoolean(isSuccessable());
					break;

				case 128 :
					out.writeBoolean(isSuccessable());
					break;
				// Unknown types send nothing after the type, matching read.
				default :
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
