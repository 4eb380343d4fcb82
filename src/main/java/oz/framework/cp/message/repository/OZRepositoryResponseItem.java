/*
 * Carries a repository response about one or more items and converts it to and from the
 * OZDataInputStream/OZDataOutputStream wire format. write sends the class name, the env block, the
 * type code, then a payload chosen by that code. read starts at the env block, so the class name
 * must already have been consumed before it is called. Each payload depends on both the type code
 * and env.getCPYourVersion(), and each read branch must consume exactly the fields its write
 * branch emits, in the same order. Item bodies that are read come back as in-memory
 * ByteArrayInputStreams, most of them built by readItemStream and unzipped when flagged.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OdiDataset;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseItem extends OZCPResponseAbstract implements OZRepositoryConst {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseItem");

	/**
	 * Records the fully qualified class name that write sends first on the wire.
	 */
	public OZRepositoryResponseItem() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseItem");
	}

	/**
	 * 请求类型
	 */
	private int type;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * Item ID
	 */
	private int itemId;

	public final int getItemId() {
		return itemId;
	}

	public final void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * 输入流
	 */
	private InputStream inputStream;

	public final InputStream getInputStream() {
		return inputStream;
	}

	public final void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Item路径
	 */
	private String itemPath;

	public final String getItemPath() {
		return itemPath;
	}

	public final void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}

	/**
	 * 是否存在Item
	 */
	private boolean hasItem = false;

	public final void setHasItem(boolean b) {
		hasItem = b;
	}

	public final boolean getHasItem() {
		return hasItem;
	}

	/**
	 * 文档描述信息列表
	 */
	protected OdiDataset odiList[];

	public final OdiDataset[] getODIList() {
		return odiList;
	}

	public final void setODIList(OdiDataset[] odiList) {
		this.odiList = odiList;
	}

	/**
	 * 是否是压缩的数据
	 */
	protected boolean compressedItem = false;

	public final boolean getCompressedItem() {
		return compressedItem;
	}

	public final void setCompressedItem(boolean compressedItem) {
		this.compressedItem = compressedItem;
	}

	/**
	 * Per-item compression flags for batch type 187; index i describes ins[i], so every batch
	 * array must have the same length as ins.
	 */
	protected boolean compressedItems[];

	public final boolean[] getCompressedItems() {
		return compressedItems;
	}

	public final void setCompressedItems(boolean[] compressedItems) {
		this.compressedItems = compressedItems;
	}

	/**
	 * Item bodies for the batch types; a null entry means no body was sent or received at that
	 * position.
	 */
	protected InputStream[] ins;

	public final InputStream[] getInputStreams() {
		return ins;
	}

	public final void setInputStreams(InputStream[] ins) {
		this.ins = ins;
	}

	/**
	 * 文档修改时间
	 */
	protected long modifiedTime = System.currentTimeMillis();

	/**
	 * modifiedTime defaults to the construction time, so it is nonzero unless set; the single-item
	 * branches send a body only when it is nonzero.
	 */
	public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Per-item times for the batch types; on read a zero time leaves ins[i] null, and on write a
	 * zero time suppresses the body in types 187 and 401.
	 */
	protected long modifiedTimes[];

	public final long[] getModifiedTimes() {
		return modifiedTimes;
	}

	public final void setModifiedTimes(long[] modifiedTimes) {
		this.modifiedTimes = modifiedTimes;
	}

	/**
	 * 本地缓存区关键字
	 */
	protected String strLoaclCacheKey;

	public String getLoaclCacheKey() {
		return strLoaclCacheKey;
	}

	public void setLoaclCacheKey(String strLoaclCacheKey) {
		this.strLoaclCacheKey = strLoaclCacheKey;
	}

	/**
	 * 批量请求过来的本地缓存区关键字
	 */
	protected String[] strLoaclCacheKeys;

	public String[] getLoaclCacheKeys() {
		return strLoaclCacheKeys;
	}

	public void setLoaclCacheKeys(String[] strLoaclCacheKeys) {
		this.strLoaclCacheKeys = strLoaclCacheKeys;
	}

	/**
	 * 本地缓存文件长度
	 */
	protected int nLoaclCacheLength = 0;

	public int getLoaclCacheLength() {
		return nLoaclCacheLength;
	}

	public void setLoaclCacheLength(int nLoaclCacheLength) {
		this.nLoaclCacheLength = nLoaclCacheLength;
	}

	/**
	 * 批量请求过来的本地缓存文件长度
	 */
	protected int nLoaclCacheLengths[];

	public int[] getLoaclCacheLengths() {
		return nLoaclCacheLengths;
	}

	public void setLoaclCacheLengths(int[] nLoaclCacheLengths) {
		this.nLoaclCacheLengths = nLoaclCacheLengths;
	}

	/**
	 * Reads a length-prefixed item body fully into memory and returns it as a
	 * ByteArrayInputStream, unzipping it first when compressed is true. A negative length fails
	 * with IOException, and a stream that ends before length bytes fails with EOFException.
	 */
	private InputStream readItemStream(OZDataInputStream in, boolean compressed) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("Invalid item length: " + length);
		}
		byte[] chunk = new byte[8192];
		// The initial capacity is capped at the chunk size, so a large declared length allocates
		// nothing up front and the buffer grows only as bytes arrive.
		ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int readCount = 0;

		// read may return fewer bytes than asked, so the loop repeats until length bytes are in;
		// with full reads, length 20000 takes 8192, 8192, then 3616.
		while (readCount < length) {
			int ret = in.read(chunk, 0, Math.min(chunk.length, length - readCount));
			if (ret < 0) {
				throw new EOFException("Unexpected end of stream while reading item");
			}
			data.write(chunk, 0, ret);
			readCount += ret;
		}
		// buffer holds exactly length bytes, which the compressed branch hands to the zip reader.
		byte[] buffer = data.toByteArray();

		if (compressed) {
			// Only the first zip entry is decompressed; any later entries in the data are not
			// read.
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(buffer, 0, length));
			zin.getNextEntry();

			int bufferSize = 2048;
			byte[] buf = new byte[bufferSize];
			int locallen;
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			while ((locallen = zin.read(buf, 0, bufferSize)) != -1) {
				outstream.write(buf, 0, locallen);
			}
			zin.closeEntry();
			zin.close();
			outstream.flush();
			outstream.close();
			return new ByteArrayInputStream(outstream.toByteArray());
		} else {
			return new ByteArrayInputStream(buffer);
		}
	}

	/**
	 * Fills the fields selected by the type code; codes with no case here, including 401 to 405
	 * that only write handles, read nothing after the type. Any IOException is logged and rethrown
	 * unchanged.
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {
			// 读取系统基本信息
			env.read(in);

			// 请求类型
			setType(in.readInt());

			switch (type) {
			case 120:
			case 186:
				setItemId(in.readInt());
				break;
			case 122:
				// Peers at or above this version send a time first, and a time of 0 means no body
				// follows and inputStream becomes null.
				if (env.getCPYourVersion() >= 20040715) {
					setModifiedTime(in.readLong());
					if (getModifiedTime() != 0) {
						// From this version on the body is read through StreamUtils.readGzipItem
						// instead of the raw length-prefixed form.
						if (env.getCPYourVersion() >= 20060526) {
							setInputStream(StreamUtils.readGzipItem(in));
						} else {
							setInputStream(readItemStream(in, false));
						}
					} else {
						setInputStream(null);
					}
				} else {
					setInputStream(readItemStream(in, false));
				}
				break;
			case 141:
				setItemId(in.readInt());
				break;
			case 142:
				// For type 142 the body is unzipped from this version on; the time prefix exists
				// only from the later threshold.
				if (env.getCPYourVersion() >= 20040630) {
					if (env.getCPYourVersion() >= 20040909) {
						setModifiedTime(in.readLong());
						if (getModifiedTime() != 0) {
							setInputStream(readItemStream(in, true));
						} else {
							setInputStream(null);
						}
					} else {
						setInputStream(readItemStream(in, true));
					}
				} else {
					setInputStream(readItemStream(in, false));
				}
				break;
			case 146:
				setItemPath(in.readString());
				break;
			case 147:
				if (env.getCPYourVersion() >= 20040715) {
					setModifiedTime(in.readLong());
					if (getModifiedTime() != 0) {
						setInputStream(readItemStream(in, false));
					} else {
						setInputStream(null);
					}
				} else {
					setInputStream(readItemStream(in, false));
				}
				break;
			case 174:
				setHasItem(in.readBoolean());
				break;
			case 178:
				// A negative count raises NegativeArraySizeException, which is not an IOException
				// and so skips the logging below.
				int len = in.readInt();
				odiList = new OdiDataset[len];
				for (int i = 0; i < odiList.length; i++) {
					odiList[i] = new OdiDataset();
					odiList[i].readFrom(in);
				}
				break;
			case 180:
				setItemId(in.readInt());
				break;
			case 187:
				// 批量请求的方法
				if (env.getCPYourVersion() >= 20041025) {
					// Each entry is a compression flag, a time when the peer version allows it, an
					// existence flag, then a body only when the time is nonzero and the flag is
					// true; otherwise modifiedTime stands in as every entry's time. Below the
					// outer threshold nothing is read and the arrays keep their previous values.
					int iCount = in.readInt();
					ins = new InputStream[iCount];
					compressedItems = new boolean[iCount];
					modifiedTimes = new long[iCount];
					for (int i = 0; i < iCount; i++) {
						compressedItems[i] = in.readBoolean();
						if (env.getCPYourVersion() >= 20040715) {
							modifiedTimes[i] = in.readLong();
						} else {
							modifiedTimes[i] = modifiedTime;
						}
						boolean isItemExist = in.readBoolean();
						if (modifiedTimes[i] != 0) {
							if (isItemExist) {
								ins[i] = readItemStream(in, compressedItems[i]);
							} else {
								ins[i] = null;
							}
						} else {
							ins[i] = null;
						}
					}
				}
				break;
			case 196:
				// The flag read here decides whether readItemStream unzips the body.
				setCompressedItem(in.readBoolean());
				if (env.getCPYourVersion() >= 20040715) {
					setModifiedTime(in.readLong());
					if (getModifiedTime() != 0) {
						setInputStream(readItemStream(in, compressedItem));
					} else {
						setInputStream(null);
					}
				} else {
					setInputStream(readItemStream(in, compressedItem));
				}
				break;
			case 400:
				// 批量请求的方法
				if (env.getCPYourVersion() >= 20041026) {
					// Each entry is a time followed, when it is nonzero, by a zipped body; there
					// is no existence flag, so the sender must send a body exactly when the time
					// is nonzero.
					int iCount = in.readInt();
					ins = new InputStream[iCount];
					modifiedTimes = new long[iCount];
					for (int i = 0; i < iCount; i++) {
						modifiedTimes[i] = in.readLong();
						boolean isItemExist = modifiedTimes[i] != 0;
						if (modifiedTimes[i] != 0) {
							if (isItemExist) {
								ins[i] = readItemStream(in, true);
							} else {
								ins[i] = null;
							}
						} else {
							ins[i] = null;
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			log.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * Writes the class name, env, type code and the payload for that type, then flushes and closes
	 * inputStream if one is set; the streams in ins are not closed here. The fields the chosen
	 * type uses, such as odiList or ins and its parallel arrays, must be non-null.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		try {
			// 请求对应的类
			out.writeString(getClassName());

			// 系统基本信息
			env.write(out);

			// 请求类型
			out.writeInt(getType());

			switch (type) {
			case 120:
			case 186:
				out.writeInt(getItemId());
				break;
			case 122:
				if (env.getCPYourVersion() >= 20040715) {
					// Writing 0 as the time tells the reader no body follows, so the body is
					// skipped.
					out.writeLong(modifiedTime);
					if (modifiedTime != 0) {
						if (env.getCPYourVersion() >= 20060526) {
							StreamUtils.writeZipItem(out, getInputStream());
						} else {
							StreamUtils.writeItem(out, getInputStream());
						}
					}
				} else {
					StreamUtils.writeItem(out, getInputStream());
				}
				break;
			case 141:
				out.writeInt(getItemId());
				break;
			case 142:
				if (env.getCPYourVersion() >= 20040909) {
					out.writeLong(modifiedTime);
					if (modifiedTime != 0) {
						StreamUtils.writeItem(out, getInputStream());
					}
				} else {
					StreamUtils.writeItem(out, getInputStream());
				}
				break;
			case 146:
				out.writeString(getItemPath());
				break;
			case 147:
				if (env.getCPYourVersion() >= 20040715) {
					out.writeLong(modifiedTime);
					if (modifiedTime != 0) {
						StreamUtils.writeItem(out, getInputStream());
					}
				} else {
					StreamUtils.writeItem(out, getInputStream());
				}
				break;
			case 174:
				out.writeBoolean(getHasItem());
				break;
			case 178:
				// 写入自定义类型的列表数据
				out.writeInt(odiList.length);
				for (int i = 0; i < odiList.length; i++) {
					odiList[i].writeTo(out);
				}
				break;
			case 180:
				out.writeInt(getItemId());
				break;
			case 187:
				if (env.getCPYourVersion() >= 20041025) {
					// The existence flag is ins[i] != null, but a body follows only when the time
					// is also nonzero, matching the reader's test of both.
					out.writeInt(ins.length);
					for (int i = 0; i < ins.length; i++) {
						out.writeBoolean(compressedItems[i]);
						if (env.getCPYourVersion() >= 20040715) {
							out.writeLong(modifiedTimes[i]);
							out.writeBoolean(ins[i] != null);
							if ((modifiedTimes[i] != 0) && (ins[i] != null)) {
								StreamUtils.writeItem(out, ins[i]);
							}
						} else {
							out.writeBoolean(ins[i] != null);
							if (ins[i] != null) {
								StreamUtils.writeItem(out, ins[i]);
							}
						}
					}
				}
				break;
			case 196:
				out.writeBoolean(getCompressedItem());
				if (env.getCPYourVersion() >= 20040715) {
					out.writeLong(modifiedTime);
					if (modifiedTime != 0) {
						StreamUtils.writeItem(out, getInputStream());
					}
				} else {
					StreamUtils.writeItem(out, getInputStream());
				}
				break;
			case 400:
				if (env.getCPYourVersion() >= 20041026) {
					out.writeInt(ins.length);
					for (int i = 0; i < ins.length; i++) {
						// The reader expects a body whenever the time is nonzero, so ins[i] must
						// be non-null exactly when modifiedTimes[i] is nonzero.
						out.writeLong(modifiedTimes[i]);
						if (ins[i] != null) {
							StreamUtils.writeItem(out, ins[i]);
						}
					}
				}
				break;
			case 401:
				// Per entry a compression flag, time and existence flag, then for a nonzero time
				// with a body the cache key, the cache length and that many bytes via writeStream;
				// strLoaclCacheKeys and nLoaclCacheLengths must index like ins.
				out.writeInt(ins.length);
				for (int i = 0; i < ins.length; i++) {
					out.writeBoolean(compressedItems[i]);
					out.writeLong(modifiedTimes[i]);
					out.writeBoolean(ins[i] != null);
					if ((modifiedTimes[i] != 0) && (ins[i] != null)) {
						out.writeString(strLoaclCacheKeys[i]);
						out.writeInt(nLoaclCacheLengths[i]);
						writeStream(out, ins[i], nLoaclCacheLengths[i]);
					}
				}
				break;
			case 402:
				// Same as 401 without the compression and existence flags; the key, length and
				// body follow whenever ins[i] is non-null.
				out.writeInt(ins.length);
				for (int i = 0; i < ins.length; i++) {
					out.writeLong(modifiedTimes[i]);
					if (ins[i] != null) {
						out.writeString(strLoaclCacheKeys[i]);
						out.writeInt(nLoaclCacheLengths[i]);
						writeStream(out, ins[i], nLoaclCacheLengths[i]);
					}
				}
				break;
			case 403:
				// Single-item form of 401 using strLoaclCacheKey and nLoaclCacheLength; 404 and
				// 405 below omit the compression flag.
				out.writeBoolean(compressedItem);
				out.writeLong(modifiedTime);
				if (modifiedTime != 0) {
					out.writeString(strLoaclCacheKey);
					out.writeInt(nLoaclCacheLength);
					writeStream(out, getInputStream(), nLoaclCacheLength);
				}
				break;
			case 404:
			case 405:
				out.writeLong(modifiedTime);
				if (modifiedTime != 0) {
					out.writeString(strLoaclCacheKey);
					out.writeInt(nLoaclCacheLength);
					writeStream(out, getInputStream(), nLoaclCacheLength);
				}
				break;
			default:
				break;
			}
			out.flush();
			// Closing comes after flush, so the caller cannot reuse inputStream after a successful
			// write.
			if (inputStream != null) {
				inputStream.close();
			}

		} catch (IOException e) {
			log.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
