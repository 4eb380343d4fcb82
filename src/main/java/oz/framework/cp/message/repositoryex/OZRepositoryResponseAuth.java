/*
 * Defines a response message for authorization requests, where the int type is a power of two from
 * 1 to 131072 and selects one payload. Types 1, 16, 256 and 4096 carry a success flag, and types
 * 2, 32, 512 and 8192 carry an int permission. Types 4 and 64 carry a group list, types 8, 128,
 * 2048 and 32768 an item list, types 1024 and 16384 a user list, and types 65536 and 131072 a
 * category list. The read and write methods use the same order after the class name: environment,
 * type, then that payload. The list types serialize themselves through their own read/write
 * methods.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseAuth extends OZCPResponseAbstract {

	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseAuth");
	/**
	 * Picks which single payload field is read and written; the others keep their defaults.
	 */
	private int                   type;
	/**
	 * userID and userName have accessors but are not part of the serialized form in read or write.
	 */
	private String                userID;
	private String                userName;
	private boolean               successable;
	/**
	 * Permission value sent for types 2, 32, 512 and 8192.
	 */
	private int                   perm;
	private OZItemInfoListImpl     itemInfoList;
	private OZUserInfoListImpl     userInfoList;
	private OZGroupInfoListImpl    groupInfoList;
	private OZCategoryInfoListImpl categoryInfoList;


	public OZRepositoryResponseAuth() {
		setClassName(OZRepositoryResponseAuth.class.getName());
	}

	public final int getType() {
		return type;
	}

	public final void setType(int t) {
		type = t;
	}

	public void setUserID(String id) {
		userID = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserName(String s) {
		userName = s;
	}

	public String getUserName() {
		return userName;
	}

	public void setSuccessable(boolean isSuccessable) {
		successable = isSuccessable;
	}

	public boolean isSuccessable() {
		return successable;
	}

	public void setPerm(int p) {
		perm = p;
	}

	public int getPerm() {
		return perm;
	}

	public void setItemInfoList(OZItemInfoListImpl il) {
		itemInfoList = il;
	}

	/**
	 * Setters take the concrete list class, since read/write call its serialization methods, while
	 * these getters expose the interface.
	 */
	public IOZItemInfoList getItemInfoList() {
		return itemInfoList;
	}

	public void setUserInfoList(OZUserInfoListImpl il) {
		userInfoList = il;
	}

	public IOZUserInfoList getUserInfoList() {
		return userInfoList;
	}
    
	public void setGroupInfoList(OZGroupInfoListImpl il) {
		groupInfoList = il;
	}

	public IOZGroupInfoList getGroupInfoList() {
		return groupInfoList;
	}
    
	public void setCategoryInfoList(OZCategoryInfoListImpl il) {
		categoryInfoList = il;
	}

	/**
	 * Unlike the other list getters, this one returns the concrete class.
	 */
	public OZCategoryInfoListImpl getCategoryInfoList() {
		return categoryInfoList;
	}

	/**
	 * Reads the payload that write produced for the same type; an unknown type reads nothing after
	 * the type.
	 */
	public void read(OZDataInputStream dis) throws IOException {
		try {
			env.read(dis);
			setType(dis.readInt());

			switch (type) {
				case 1:
					successable = dis.readBoolean();
					break;
				case 2:
					perm = dis.readInt();
					break;
				case 4:
					// A fresh list is built for each read, so no data from a previous message is
					// carried over, and then it fills itself from the stream.
					groupInfoList = new OZGroupInfoListImpl();
					groupInfoList.read(dis);
					break;
				case 8:
					itemInfoList = new OZItemInfoListImpl();
					itemInfoList.read(dis);
					break;
				case 16:
					successable = dis.readBoolean();
					break;
				case 32:
					perm = dis.readInt();
					break;
				case 64:
					groupInfoList = new OZGroupInfoListImpl();
					groupInfoList.read(dis);
					break;
				case 128:
					itemInfoList = new OZItemInfoListImpl();
					itemInfoList.read(dis);
					break;
				case 256:
					successable = dis.readBoolean();
					break;
				case 512:
					perm = dis.readInt();
					break;
				case 1024:
					userInfoList = new OZUserInfoListImpl();
					userInfoList.read(dis);
					break;
				case 2048:
					itemInfoList = new OZItemInfoListImpl();
					itemInfoList.read(dis);
					break;
				case 4096:
					successable = dis.readBoolean();
					break;
				case 8192:
					perm = dis.readInt();
					break;
				case 16384:
					userInfoList = new OZUserInfoListImpl();
					userInfoList.read(dis);
					break;
				case 32768:
					itemInfoList = new OZItemInfoListImpl();
					itemInfoList.read(dis);
					break;
				case 65536:
					// Both category types share the same list encoding.
					categoryInfoList = new OZCategoryInfoListImpl();
					categoryInfoList.read(dis);
					break;
				case 131072:
					categoryInfoList = new OZCategoryInfoListImpl();
					categoryInfoList.read(dis);
					break;
			}
		} 	
		catch (IOException e) {
			log.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * For list types the matching list must already be set, because write calls its write method
	 * directly.
	 */
	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());

			switch (type) {
				case 1:
					dos.writeBoolean(successable);
					break;
				case 2:
					dos.writeInt(perm);
					break;
				case 4:
					// Group types expect groupInfoList; item types (8, 128, 2048, 32768) expect
					// itemInfoList.
					groupInfoList.write(dos);
					break;
				case 8:
					itemInfoList.write(dos);
					break;
				case 16:
					dos.writeBoolean(successable);
					break;
				case 32:
					dos.writeInt(perm);
					break;
				case 64:
					groupInfoList.write(dos);
					break;
				case 128:
					itemInfoList.write(dos);
					break;
				case 256:
					dos.writeBoolean(successable);
					break;
				case 512:
					dos.writeInt(perm);
					break;
				case 1024:
					// User types 1024 and 16384 expect userInfoList.
					userInfoList.write(dos);
					break;
				case 2048:
					itemInfoList.write(dos);
					break;
				case 4096:
					dos.writeBoolean(successable);
					break;
				case 8192:
					dos.writeInt(perm);
					break;
				case 16384:
					userInfoList.write(dos);
					break;
				case 32768:
					itemInfoList.write(dos);
					break;
				case 65536:
					categoryInfoList.write(dos);
					break;
				case 131072:
					categoryInfoList.write(dos);
					break;
			}

			// Flushes so the receiver gets the whole response, including any list payload, before
			// the method returns.
			dos.flush();
		} 	
		catch (IOException e) {
			log.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
