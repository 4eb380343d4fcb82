/*
 * Reads a text file named by the part of the command before "@" and returns either its first two
 * lines or everything from its third line on, chosen by the number after "@". getResultSet parses
 * that number into dataIndex and passes the file name on to FileBasedUDS. getData(String) resolves
 * the name under getFileRoot and opens it, and getData(BufferedReader) applies the line selection.
 * The overridden settings declare newline and semicolon as separators, KSC5601 as the encoding,
 * and no type or header rows.
 */
package oz.uds.impl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.string.FileBasedUDS;

///////////////////////////////////////////////////////////////////////////
// 멀티파일
// resultset명령 끝에 @n이붙는다 .. n=1이면 앞의 2행만, n=2이면 3번째 행부터 읽는다
///////////////////////////////////////////////////////////////////////////
public class MultiFile extends FileBasedUDS {

	//#########################################################################
	// 로그
	//#########################################################################
	static {
		DefaultUserDataStore.log = true;
		DefaultUserDataStore.setLogOut_File("udslog.txt");
	}

	//#########################################################################
	// 환경변수
	//#########################################################################
	private static final String DIV1 = "\n";
	private static final String DIV2 = ";";
	/**
	 * Set by getResultSet on each call and read by getData(BufferedReader), so the selection must
	 * be parsed before the file is read; one instance holds one selection at a time.
	 */
	private int dataIndex;
	private static final String encoding = "KSC5601";

	//#########################################################################
	// 초기화 오버라이드
	//#########################################################################
	protected String getMainDiv() {
		return DIV1;
	}

	protected String getSubDiv() {
		return DIV2;
	}

	protected String getEncoding() {
		return encoding;
	}

	protected boolean haveType() {
		return false;
	}

	protected boolean isPost() {
		return false;
	}


	protected boolean isUrlEncoding() {
		return false;
	}


	protected boolean isUseReader() {
		return true;
	}

	protected boolean haveHeader() {
		return false;
	}


	//#########################################################################
	// 결과 가져오기 & 재정의
	//#########################################################################
	public ResultSet getResultSet(
		String commandString)
		throws OZUserDataStoreException {

		int compIndex = 0;

		// 구분자 찾기@ ..없다면 파서에러
		if ((compIndex = commandString.indexOf("@")) < 0)
			throw new OZUserDataStoreException("[UDS]Resultset Index not found ");
		
		// Everything after the first "@" must parse as an int, otherwise NumberFormatException
		// propagates unwrapped. For "sales.txt@2", dataIndex becomes 2 and the file name passed on
		// is "sales.txt".
		dataIndex = Integer.parseInt(commandString.substring(compIndex+1, commandString.length()));

		// 사용데이터 잘라냄
		String nQuery = commandString.substring(0, compIndex);

		// 결과셋 만들기
		ResultSet rs = super.getResultSet(nQuery);

		return rs;

	}


	public String getData(
	String commandState)
	throws OZUserDataStoreException {

		// ##############################################
		// 스트림 읽기용
		// ##############################################
		BufferedInputStream bis = null;

		// ##############################################
		// 읽기용변수
		// ##############################################
		BufferedReader reader = null;

		// ##############################################
		// 문자열 변수
		// ##############################################
		String fileName = null;
		
		// ##############################################
		// 파일 이름
		// ##############################################
		fileName = commandState.trim();

		String data = null;

		// 로그
		if (DefaultUserDataStore.log) {
			log("========스트림 받기 시작=======");
			log("FileName : " + fileName);
		}

		try {
			File file = resolveFile(fileName);
			// isUseReader returns true in this class, so the decoding reader built with
			// getEncoding is used unless a subclass overrides it.
			if (isUseReader()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), getEncoding()));
				data = getData(reader);
			} else {
				// 스트림 읽기
				bis = new BufferedInputStream(new FileInputStream(file));
				data = getData(bis);
			}
			
		} catch (IOException ioe) {
			ioe.printStackTrace(DefaultUserDataStore.ps);
			// A missing file and a failed canonicalisation both surface with the same FileNotFound
			// message.
			throw new OZUserDataStoreException("[UDS]FileNotFound : " + ioe.getMessage());
		}
		// 파일 닫기
		finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// be closed.
			try {
				if (bis != null)
					bis.close();
				bis = null;
			} catch (IOException e) {
				bis = null;
			}
			
			try {
				if (reader != null)
					reader.close();
				reader = null;
			} catch (IOException e) {
				reader = null;
			}
		}

		return data;
	}

	/**
	 * Canonicalises both the root and the joined path, so ".." segments and links are resolved
	 * before the prefix test, and a name whose real path lies outside the root is rejected. The
	 * separator is appended to the root first so that, with root "data", a file in "data2" does
	 * not pass on a bare prefix match.
	 */
	private File resolveFile(String fileName) throws IOException, OZUserDataStoreException {
		File base = new File(getFileRoot()).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		if (!file.getPath().startsWith(basePath))
			throw new OZUserDataStoreException("[UDS]FileNotFound : " + fileName);
		return file;
	}

	public String getData(BufferedReader reader) throws OZUserDataStoreException, IOException {

		String line = null;
		String retStr = "";

		int lineCount = 0;

		while ((line = reader.readLine()) != null) {
			switch (dataIndex) {
			case 1:
				lineCount++;
				if (lineCount > 2) return retStr;
				retStr += line + "\r\n";
				break;
			case 2:
				lineCount++;
				if (lineCount > 2) {
					retStr += line + "\r\n";
				}
				break;
			}
		}
		
		return retStr;
	}

	protected boolean checkError_InHeader(String header) {
		return false;
	}

	protected String getFileRoot() {
		return "";
	}

}
