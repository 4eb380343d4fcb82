/*
 * Carries a repository response for item check operations and converts it to and from the wire
 * format: write sends the class name, env block, type code and a type-specific payload, and read
 * consumes the same from the env block on. Types 164 and 166 carry a checkOutUser flag only for
 * peers at or above a version threshold, 170 always carries it, 168 carries a HistoryList, and 167
 * carries an item body. read and write must keep each branch's fields and order identical.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.HistoryList;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseItemCheck extends OZCPResponseAbstract implements OZRepositoryConst {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseItemCheck");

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
	 * 文档内容二进制输入流
	 */
	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * 签出用户
	 */
	private boolean checkOutUser;

	public boolean getCheckOutUser() {
		return checkOutUser;
	}

	public void setCheckOutUser(boolean checkOutUser) {
		this.checkOutUser = checkOutUser;
	}

	/**
	 * 历史纪录列表
	 */
	private HistoryList historyInfoList;

	public HistoryList getHistoryInfoList() {
		return historyInfoList;
	}

	public void setHistoryInfoList(HistoryList historyInfoList) {
		this.historyInfoList = historyInfoList;
	}

	/**
	 * Records the class name that write sends first.
	 */
	public OZRepositoryResponseItemCheck() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItemCheck");
	}

	public void read(OZDataInputStream in) throws IOException {
		try {
			// 读取系统基本信息
			env.read(in);

			// 请求类型
			setType(in.readInt());

			switch (type) {
			case 164:
			case 166:
				// Older peers send no flag, so checkOutUser keeps its previous value, false for a
				// new object.
				if (env.getCPYourVersion() >= 20050330) {
					setCheckOutUser(in.readBoolean());
				}
				break;
			case 170:
				setCheckOutUser(in.readBoolean());
				break;
			case 168:
				historyInfoList = new HistoryList();
				historyInfoList.read(in);
				break;
			case 167:
				// Newer peers get the body through the gzip reader; write makes the same version
				// choice on its side with writeZipItem.
				if (env.getCPYourVersion() >= 20060526) {
					setInputStream(StreamUtils.readGzipItem(in));
				} else {
					setInputStream(StreamUtils.readItem(in));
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

			switch (type) {
			case 164:
			case 166:
				if (env.getCPYourVersion() >= 20050330) {
					out.writeBoolean(getCheckOutUser());
				}
				break;
			case 170:
				out.writeBoolean(getCheckOutUser());
				break;
			case 168:
				// historyInfoList must be set before writing type 168.
				historyInfoList.write(out);
				break;
			case 167:
				if (env.getCPYourVersion() >= 20060526) {
					StreamUtils.writeZipItem(out, getInputStream());
				} else {
					StreamUtils.writeItem(out, getInputStream());
				}
				break;
			default:
				break;
			}

			out.flush();
			// The body stream is closed once the message is flushed, so the caller cannot reuse
			// it.
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			log.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
