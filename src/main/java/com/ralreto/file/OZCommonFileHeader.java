/*
 * Reads and writes a binary file header made of a three-byte type tag, four version bytes, a
 * two-byte little-endian description length, one reserved byte and then the description bytes.
 * ParseHeader fills the instance's signature, version and description from a stream. FetchHeader
 * buffers the whole input, parses the header and returns a stream positioned at the payload. Along
 * the way it unpacks "ozR" containers and, when the description starts with '@', decrypts and
 * gunzips the payload using the password GetUserPass recovers through the shared static
 * s_PasswordMap. Every parse overwrites instance state, so encryption checks must come after it.
 */
package com.ralreto.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.DecryptingInputStream;
import oz.framework.cp.io.EncryptingOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.StreamUtils;
import oz.util.StringUtil;

public class OZCommonFileHeader {
	/**
	 * Keys are hex strings, two digits per byte, decoded into master keys by GetUserPass and
	 * GetDescription(String). Only keys are read here, and the map is shared by every instance.
	 */
	public static Hashtable s_PasswordMap = new Hashtable();

	private String signature;

	/**
	 * WriteHeader requires exactly three characters. FetchHeader compares this with the parsed tag
	 * ignoring case.
	 */
	protected String m_fileType;
	protected VERSION_INFO version;
	/**
	 * A leading '@' marks the payload as encrypted, and the text then has the form
	 * "@<key>/<pass>".
	 */
	protected byte[] m_pDescBytes;

	public OZCommonFileHeader() {
		this("");
	}

	public OZCommonFileHeader(String fileType) {
		m_fileType = fileType;
		version = new VERSION_INFO();
	}

	public boolean WriteHeader(OutputStream out) throws Exception {
		if (out == null)
			return false;

		if (m_fileType == null || m_fileType.length() != 3)
			return false;

		OZDataOutputStream odos = new OZDataOutputStream(out);

		// file type
		odos.write(m_fileType.getBytes());

		// Version Info
		odos.writeByte(version.v1);
		odos.writeByte(version.v2);
		odos.writeByte(version.v3);
		odos.writeByte(version.v4);

		// The header is always 10 + descSize bytes. For descSize 300 (0x012C), the bytes written
		// are 0x2C, 0x01, then the reserved zero.
		int descSize = 0;
		if (m_pDescBytes != null)
			descSize = m_pDescBytes.length;
		if (descSize > 0) {
			odos.writeByte((byte) (descSize & 0xFF));
			odos.writeByte((byte) ((descSize >> 8) & 0xFF));
			odos.writeByte(0);
			odos.write(m_pDescBytes);
		} else {
			// Two zero length bytes plus the reserved byte keep the same 10-byte fixed layout.
			odos.writeShort(0);
			odos.write(0);
		}

		odos.flush();

		return true;
	}

	public String ParseHeader(InputStream in) throws IOException {
		return ParseHeader(in, null);
	}

	/**
	 * When headerSize is given, headerSize[0] receives the total header length so callers know
	 * where the payload starts.
	 */
	public String ParseHeader(InputStream in, int[] headerSize) throws IOException {
		if (in == null) {
			if (headerSize != null && headerSize.length > 0) {
				headerSize[0] = 0;
			}

			return "";
		}

		DataInputStream dis = new OZDataInputStream(in);

		char[] forctype = new char[3];
		for (int i = 0; i < 3; i++)
			forctype[i] = (char) dis.readByte(); // file type

		signature = new String(forctype);

		version.v1 = dis.readByte();
		version.v2 = dis.readByte();
		version.v3 = dis.readByte();
		version.v4 = dis.readByte();

		// little-endian description length, low byte unsigned
		short descLen = (short) ((dis.readByte() & 0xFF) + ((short) dis.readByte() << 8));
		dis.readByte(); // skip reserved

		// When the length is zero, m_pDescBytes keeps whatever value it held before this call.
		if (descLen > 0) {
			byte[] descbuf = new byte[descLen];
			dis.read(descbuf);
			SetDescription(descbuf);
		}

		if (headerSize != null && headerSize.length > 0) {
			// For example, a description of 300 bytes gives 10 + 300 = 310.
			headerSize[0] = 10 + descLen;
		}

		return new String(forctype);
	}

	public InputStream FetchHeader(InputStream in) throws OZCPException, IOException {
		return FetchHeader(in, false);
	}

	public InputStream FetchHeader(InputStream in, boolean bPicture) throws OZCPException, IOException {
		// The whole input is buffered and the caller's stream closed, because the container
		// branches below need random access to pBytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamUtils.copy(in, baos);
		byte[] pBytes = baos.toByteArray();
		baos.close();
		in.close();

		InputStream inHeader = new ByteArrayInputStream(pBytes);
		int[] v = new int[1];
		v[0] = 0;

		// After this call inHeader sits just past the header, at the payload.
		String fiHdr = ParseHeader(inHeader, v);
		// An "ozR" container holds, after its header, a big-endian 4-byte magic code, a big-endian
		// 4-byte size, a first section of that size, and a second section running to the end.
		if (true == "ozR".equals(fiHdr))
		{
			int sz = v[0];

			// The encrypted container is decrypted and gunzipped into pBytes, so offsets restart
			// at 0 instead of the header length.
			if (null != m_pDescBytes && m_pDescBytes.length > 1 && '@' == m_pDescBytes[0]) { // 암호화된 경우
				String userpass = GetUserPass();
				if (userpass.length() == 0) // 비밀번호를 찾을수 없는 경우
					throw new OZInvalidPasswordException(21001001, "Cannot find password for " + m_fileType);

				InputStream tIn = new GZIPInputStream(new DecryptingInputStream(inHeader, getBytesFromHexaString(userpass)));

				baos = new ByteArrayOutputStream();
				StreamUtils.copy(tIn, baos);
				pBytes = baos.toByteArray();

				baos.close();
				tIn.close();
				sz = 0;
			}

			int nOffset = sz;

			// At least 8 bytes must remain for the magic code and size fields.
			if (sz < 0 || pBytes.length - sz < 8)
				throw new OZCPException("Error occurred during fetching file header; " + m_fileType);

			int magicCode = ((pBytes[sz] & 0xFF) << 24) | ((pBytes[sz + 1] & 0xFF) << 16) | ((pBytes[sz + 2] & 0xFF) << 8) | (pBytes[sz + 3] & 0xFF);

			sz += 4;

			int nSize = ((pBytes[sz] & 0xFF) << 24) | ((pBytes[sz + 1] & 0xFF) << 16) | ((pBytes[sz + 2] & 0xFF) << 8) | (pBytes[sz + 3] & 0xFF);
			sz += 4;

			// With sz starting at 10, the magic code is at 10 to 13 and the size at 14 to 17, so
			// nOffset is 18. With nSize 100, the second section begins at 118.
			nOffset = nOffset + (4 * 2);

			// The first section must fit inside the remaining bytes, or the copies below would run
			// past the array.
			if (nSize < 0 || nSize > pBytes.length - sz)
				throw new OZCPException("Error occurred during fetching file header; " + m_fileType);

			// In picture mode the container is rebuilt: the first section is unwrapped as "OZR",
			// the second as "odi", and both are written back behind the same magic code and a new
			// length.
			if (bPicture) {
				m_fileType = "ozR";
				byte[] inputBytes = new byte[nSize];

				System.arraycopy(pBytes, sz, inputBytes, 0, nSize);

				// The nested call accepts a section whose own tag matches "OZR" ignoring case, or
				// another "ozR" container.
				OZCommonFileHeader oHeader = new OZCommonFileHeader("OZR");
				InputStream in_image = oHeader.FetchHeader(new ByteArrayInputStream(inputBytes));

				ByteArrayOutputStream baos_image = new ByteArrayOutputStream();
				StreamUtils.copy(in_image, baos_image);

				byte[] imgBytes = baos_image.toByteArray();
				baos_image.close();
				in_image.close();

				inputBytes = new byte[pBytes.length - (nOffset + nSize)];
				System.arraycopy(pBytes, (nOffset + nSize), inputBytes, 0, pBytes.length - (nOffset + nSize));

				OZCommonFileHeader oHeaderI = new OZCommonFileHeader("odi");
				InputStream in_odi = oHeaderI.FetchHeader(new ByteArrayInputStream(inputBytes));

				ByteArrayOutputStream baOut = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baOut);

				// DataOutputStream writes big-endian ints, matching the order the fields were read
				// in.
				dos.writeInt(magicCode);
				dos.writeInt(imgBytes.length);
				dos.write(imgBytes);

				StreamUtils.copy(in_odi, dos);

				dos.flush();

				pBytes = baOut.toByteArray();

				dos.close();
				in_odi.close();
				return new ByteArrayInputStream(pBytes);
			} else if (true == m_fileType.equalsIgnoreCase("odi")) {
				byte[] _inputBytes = new byte[pBytes.length - (nOffset + nSize)];
				System.arraycopy(pBytes, (nOffset + nSize), _inputBytes, 0, pBytes.length - (nOffset + nSize));

				return new OZCommonFileHeader(m_fileType).FetchHeader(new ByteArrayInputStream(_inputBytes));
			} else if (true == m_fileType.equalsIgnoreCase("ozr")) {
				byte[] _inputBytes = new byte[nSize];
				System.arraycopy(pBytes, sz, _inputBytes, 0, nSize);

				return new OZCommonFileHeader(m_fileType).FetchHeader(new ByteArrayInputStream(_inputBytes));
			} else
				throw new OZCPException("Error occurred during fetching file header; " + m_fileType);
		} else if (false == m_fileType.equalsIgnoreCase(fiHdr))
		{
			// XML 파일은 그대로 반환
			if (pBytes.length>5 && pBytes[0]=='<' && pBytes[1]=='?' && pBytes[2]=='x' && pBytes[3]=='m' && pBytes[4]=='l')
				return new ByteArrayInputStream(pBytes);

			throw new OZCPException("Error occurred during fetching file header; " + m_fileType);
		}

		// This is a plain file of the expected type; its remaining stream is decrypted only when
		// the description starts with '@'.
		if (null != m_pDescBytes && m_pDescBytes.length > 1 && '@' == m_pDescBytes[0]) { // 암호화된 경우
			String userpass = GetUserPass();
			if (userpass.length() == 0) // 비밀번호를 찾을수 없는 경우
				throw new OZInvalidPasswordException(21001001, "Cannot find password for " + m_fileType);

			// The hex password is decoded to key bytes, the payload is decrypted first, and the
			// decrypted bytes are then gunzipped.
			inHeader = new GZIPInputStream(new DecryptingInputStream(inHeader, getBytesFromHexaString(userpass)));
		}

		return inHeader;
	}

	public void SetFileType(String fileType) {
		m_fileType = fileType;
	}

	public String GetFileType() {
		return m_fileType;
	}

	public String GetHeader() {
		return signature;
	}

	/**
	 * Copies the fields into the existing object, so references from GetVersion stay valid. A null
	 * argument is ignored.
	 */
	public void SetVersion(VERSION_INFO inVer) {
		if (inVer != null) {
			version.v1 = inVer.v1;
			version.v2 = inVer.v2;
			version.v3 = inVer.v3;
			version.v4 = inVer.v4;
		}
	}

	/**
	 * Returns the live object, so changes to it show up in the next WriteHeader.
	 */
	public VERSION_INFO GetVersion() {
		return version;
	}

	public short GetDescLen() {
		if (m_pDescBytes == null)
			return 0;

		return (short) m_pDescBytes.length;
	}

	/**
	 * Stores the array itself. A later ParseHeader with a non-zero length replaces it.
	 */
	public boolean SetDescription(byte[] descBytes) {
		m_pDescBytes = descBytes;

		return true;
	}

	public boolean SetDescriptionText(String desc) {
		return SetDescriptionText(desc, "UTF8");
	}

	/**
	 * An unknown charset prints the stack trace and returns false, leaving the description
	 * unchanged.
	 */
	public boolean SetDescriptionText(String desc, String charSetName) {
		if (desc == null)
			return false;

		try {
			return SetDescription(desc.getBytes(charSetName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public byte[] GetDescription() {
		return m_pDescBytes;
	}

	public String GetDescriptionText() {
		return GetDescriptionText("UTF8");
	}

	public String GetDescriptionText(String charSetName) {
		if (m_pDescBytes == null)
			return null;

		try {
			return new String(m_pDescBytes, charSetName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Consumes the header from in and updates this object's version and description.
	 */
	public boolean IsEncrypted(InputStream in) throws IOException {
		ParseHeader(in);

		return GetDescription() != null && GetDescription()[0] == '@';
	}

	/**
	 * Unlike FetchHeader, this comparison is case-sensitive.
	 */
	public boolean IsHeaderOf(String fileType) {
		if (m_fileType == null)
			return false;

		return m_fileType.equals(fileType);
	}

	public String GetUserPass() {
		boolean bUseEncrypt = GetDescription() != null && GetDescription()[0] == '@';
		if (false == bUseEncrypt) // nothing to do
			return "";

		String segstring = new String(GetDescription());
		int index_s = segstring.indexOf('/');
		if (index_s < 1)
			return "";

		String key = segstring.substring(1, index_s);
		String pass = segstring.substring(index_s + 1);
		String password = "";
		byte[] masterKey = null;

		boolean bFind = false;

		String[] keys = (String[]) s_PasswordMap.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; ++i) {
			int nSize = keys[i].length();
			// Each pair of hex digits becomes one byte, the same decoding getBytesFromHexaString
			// performs.
			masterKey = new byte[nSize / 2];

			for (int j = 0; j < nSize; j += 2) {
				masterKey[j / 2] = Short.decode("0x" + keys[i].substring(j, j + 2)).byteValue();
			}

			if (EncryptingOutputStream.encryptToHex(masterKey, "user_oz_license").equals(key)) {
				bFind = true;
				break;
			}
		}

		if (bFind) {
			password = DecryptingInputStream.decrypt(masterKey, pass);
		}

		return password;
	}

	/**
	 * Builds nKeySize random lowercase letters and returns the hex of their bytes. With nKeySize
	 * 2, "ab" becomes "6162". It returns null while s_PasswordMap is empty.
	 */
	public String GetUserPassKey(int nKeySize) {
		if (s_PasswordMap.size() == 0)
			return null;

		StringBuffer sb = new StringBuffer();
		Random r = new SecureRandom();
		String[] dummyChar = StringUtil.splitTokens("a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z", ",");

		for (int i = 0; i < nKeySize; ++i) {
			// 26
			sb.append(dummyChar[r.nextInt(dummyChar.length)]);
		}

		return byteArrayToHex(sb.toString().getBytes());
	}

	/**
	 * Adding 0x100 forces three hex digits, and dropping the first keeps a two-digit, zero-padded
	 * value. For example, 0x0A becomes "10a" and then "0a". Null or empty input gives null.
	 */
	public static String byteArrayToHex(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));

		return sb.toString();
	}

	/**
	 * Builds the "@<key>/<pass>" text that GetUserPass parses. It uses whichever map key the
	 * Hashtable's key set yields first, and both parts are encrypted with that key's bytes.
	 */
	public String GetDescription(String password) {
		boolean bFind = false;
		StringBuffer sb = new StringBuffer();
		sb.append("@");

		String[] keys = (String[]) s_PasswordMap.keySet().toArray(new String[0]);
		byte[] masterKey = null;
		String key = "";
		for (int i = 0; i < keys.length; ++i) {
			key = keys[i];
			int nSize = key.length();
			masterKey = new byte[nSize / 2];

			for (int j = 0; j < nSize; j += 2) {
				masterKey[j / 2] = Short.decode("0x" + key.substring(j, j + 2)).byteValue();
			}

			bFind = true;
			break;
		}

		if (bFind) {
			// 암호화 key
			sb.append(EncryptingOutputStream.encryptToHex(masterKey, "user_oz_license"));
		}

		sb.append("/");
		sb.append(EncryptingOutputStream.encryptToHex(masterKey, password));

		return sb.toString();
	}

	/**
	 * Reads pairs of hex digits as bytes. For example, "0aff" becomes {0x0A, (byte) 0xFF}, and the
	 * second byte is -1 as a signed byte.
	 */
	public static byte[] getBytesFromHexaString(String strHexaVal) {
		int nStringSize = strHexaVal.length();
		byte[] m_EncryptKey = new byte[nStringSize / 2];

		for (int j = 0; j < nStringSize; j += 2) {
			m_EncryptKey[j / 2] = Short.decode("0x" + strHexaVal.substring(j, j + 2)).byteValue();
		}

		return m_EncryptKey;
	}
}
