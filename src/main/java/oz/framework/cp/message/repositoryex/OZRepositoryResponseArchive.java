/*
 * Defines a response message for archive requests; its type decides whether it carries an item
 * stream (types 1, 4, 16 and 32) or a success flag (type 2). The read and write methods mirror
 * each other after the class name: environment, int type, then that payload, with StreamUtils
 * handling the stream encoding. Any other type carries only the environment and type.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseArchive extends OZCPResponseAbstract {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseArchive");

	/**
	 * Kept in this class and read by write to choose which payload goes on the wire.
	 */
	private int type;
	/**
	 * Filled by read for stream types; write sends whatever stream the caller set for those types.
	 */
	private InputStream itemStream;
	private boolean successable;


	public OZRepositoryResponseArchive() {
		setClassName(OZRepositoryResponseArchive.class.getName());
	}

	public final int getType() {
		return type;
	}

	public final void setType(int t) {
		type = t;
	}

	public void setItemStream(InputStream is) {
		itemStream = is;
	}

	public InputStream getItemStream() {
		return itemStream;
	}

	public void setSuccessable(boolean isSuccessable) {
		successable = isSuccessable;
	}

	public boolean isSuccessable() {
		return successable;
	}

	public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());

			switch (type) {
				case 1:
                case 4:
                case 32:
					// StreamUtils.readItem decodes the item from the message and returns it as an
					// InputStream for the caller.
					itemStream = StreamUtils.readItem(dis);
					break;
				case 2:
					successable = dis.readBoolean();
					break;
				case 16:
					// Type 16 uses the same stream encoding as types 1, 4 and 32.
					itemStream = StreamUtils.readItem(dis);
					break;
			}
		} 	
		catch (IOException e) {
			log.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());

			switch (type) {
				case 1:
                case 4:
                case 32:
					// The stream set through setItemStream is encoded with the counterpart of
					// readItem, so both sides agree on the format.
					StreamUtils.writeItem(dos, getItemStream());
					break;
				case 2:
					dos.writeBoolean(successable);
					break;
				case 16:
					StreamUtils.writeItem(dos, getItemStream());
					break;
			}

			// Flushing ensures the full response is pushed to the stream before returning.
			dos.flush();
		} 	
		catch (IOException e) {
			log.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
