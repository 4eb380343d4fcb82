/*
 * Carries item listings in a repository response and converts them to and from the wire format.
 * Ten type codes share one payload, an ItemList, while type 172 carries a single ItemData; other
 * types carry nothing after the type code. write sends the class name, env block and type before
 * the payload, and read starts at the env block, handing the payload to the object's own read.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.ItemData;
import oz.framework.repository.ItemList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseItemList extends OZCPResponseAbstract implements OZRepositoryConst {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseItemList");

	/**
	 * 请求类型
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 文档列表
	 */
	private ItemList itemInfoList;

	public ItemList getItemInfoList() {
		return itemInfoList;
	}

	public void setItemInfoList(ItemList itemInfoList) {
		this.itemInfoList = itemInfoList;
	}

	private ItemData itemInfo;

	public ItemData getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(ItemData itemInfo) {
		this.itemInfo = itemInfo;
	}

	public OZRepositoryResponseItemList() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemList");
	}

	public void read(OZDataInputStream in) throws IOException {
		try {
			// 读取系统基本信息
			env.read(in);

			// 请求类型
			setType(in.readInt());

			switch (type) {
			case 127:
			case 131:
			case 137:
			case 138:
			case 161:
			case 191:
			case 193:
			case 197:
			case 198:
			case 199:
				// A fresh ItemList is created on each read, so any list set earlier is replaced.
				itemInfoList = new ItemList();
				itemInfoList.read(in);
				break;
			case 172:
				itemInfo = new ItemData();
				itemInfo.read(in);
				break;
			default:
				break;
			}
			return;
		} catch (IOException e) {
			log.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	public void write(OZDataOutputStream out) throws IOException {
		try {
			// 请求对应的类
			out.writeString(getClassName());

			// 系统基本信息
			env.write(out);

			// 请求类型
			out.writeInt(getType());

			switch (type) {
			case 127:
			case 131:
			case 137:
			case 138:
			case 161:
			case 191:
			case 193:
			case 197:
			case 198:
			case 199:
				// The field matching the type must be set before writing: itemInfoList for the
				// shared codes, itemInfo for 172.
				itemInfoList.write(out);
				break;
			case 172:
				itemInfo.write(out);
				break;
			default:
				break;
			}
			out.flush();
		} catch (IOException e) {
			log.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
