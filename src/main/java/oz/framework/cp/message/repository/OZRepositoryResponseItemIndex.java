/*
 * Carries a list of item index strings in a repository response and converts it to and from the
 * wire format. Only type 160 has a payload, a count followed by that many strings; every other
 * type carries nothing after the type code. write also sends the class name first, which read does
 * not consume, so the caller must read it before calling read.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseItemIndex extends OZCPResponseAbstract implements OZRepositoryConst {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseItemIndex");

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
	 * 文档内容ID
	 */
	private String itemIndexList[];

	public void setItemIndexList(String[] itemIndexList) {
		this.itemIndexList = itemIndexList;
	}

	public String[] getItemIndexList() {
		return itemIndexList;
	}

	public OZRepositoryResponseItemIndex() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemIndex");
	}

	public void read(OZDataInputStream in) throws IOException {
		try {
			// 读取系统基本信息
			env.read(in);

			// 请求类型
			setType(in.readInt());
			// A negative count raises NegativeArraySizeException, which is not an IOException and
			// so is not logged by the handler below.
			int count;
			switch (type) {
			case 160:
				count = in.readInt();
				itemIndexList = new String[count];
				for (int i = 0; i < count; i++) {
					itemIndexList[i] = in.readString();
				}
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

			int count;
			switch (type) {
			case 160:
				// itemIndexList must be non-null for type 160; an empty array writes a count of 0
				// and no strings.
				count = itemIndexList.length;
				out.writeInt(count);
				for (int i = 0; i < count; i++) {
					out.writeString(itemIndexList[i]);
				}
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
