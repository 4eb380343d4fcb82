package oz.framework.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.odm.DataInfo;
import oz.framework.odm.OZODIItem;
import oz.framework.odm.OZParameter;
import oz.framework.odm.OZReportParameter;
import oz.util.StreamUtils;
import oz.util.file.FilePathUtil;

/**
 * Framework Module Maker API.
 * 
 */
public class Module {

	private OZDMaker maker = null;

	public Module(String serverHost, int serverPort, String id, String passwd, boolean autoLogin) throws OZCPException {
		this.maker = new OZDMaker(serverHost, serverPort, id, passwd, autoLogin);
	}

	public Module(String serverHost, int serverPort, String id, String passwd) throws OZCPException {
		this(serverHost, serverPort, id, passwd, false);
	}

	public Module(String serverHost, int serverPort, String id, String passwd, boolean autoLogin, boolean useUSL) throws OZCPException {
		this.maker = new OZDMaker(serverHost, serverPort, id, passwd, autoLogin, useUSL);
	}

	public Module(String serverUrl, String id, String passwd, boolean autoLogin) throws OZCPException {
		this.maker = new OZDMaker(serverUrl, id, passwd, autoLogin);
	}

	public Module(String serverUrl, String id, String passwd) throws OZCPException {
		this(serverUrl, id, passwd, false);
	}

	public Module(String serverUrl, String id, String passwd, boolean autoLogin, boolean useUSL) throws OZCPException {
		this.maker = new OZDMaker(serverUrl, id, passwd, autoLogin, useUSL);
	}

	public void setMemoAllowed(boolean isAllowed) {
		this.maker.setMemoAllowed(isAllowed);
	}

	/**
	 * 리포트 비밀번호를 설정한다.
	 * 
	 * @param password
	 *            리포트 비밀번호
	 */
	public void setPassword(String password) {
		this.maker.setPassword(password);
	}

	/**
	 * 리포트 추출에서 사용될 파라미터를 지정한다.
	 * 
	 * @param name
	 *            파라미터 명
	 * @param value
	 *            파라미터 값
	 */
	public void addParameter(String name, String value) {
		this.maker.addParameter(name, value);
	}

	/**
	 * odi 객체를 리포트 추출시 엔진이 사용하도록 등록한다.
	 * 
	 * @param path
	 *            odi 객체의 리포트 내에서의 이름
	 * @param server
	 *            odi파일의 실제 위치
	 */
	public void registODIPath(String path, String server) throws IllegalArgumentException {
		this.maker.registODIPath(path, server);
	}

	/**
	 * 서버에 등록된 리포트를 지정된 파일로 추출한다.
	 * 
	 * @param odzFilePath
	 *            추출된 파일이 저장될 경로
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public void saveOZD(String odzFilePath, String name, String path) throws OZCPException {
		// Every failure, including one from the server call, is rethrown as OZCPException carrying
		// only the message, so the original cause and stack trace are lost.
		InputStream in = null;
		try {
			in = this.maker.getOZD(name, path);
			ensureParentDirectory(odzFilePath);
			// fos is closed only on the success path. If copy throws, the file handle stays open
			// until garbage collection, and a partly written file is left behind.
			FileOutputStream fos = new FileOutputStream(odzFilePath);
			OZDMaker.copy(in, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			// A null message from the wrapped exception produces an OZCPException with a null
			// message.
			throw new OZCPException(ex.getMessage());
		} finally {
			// The server stream is closed here in every case. A close error is swallowed so it
			// cannot hide the exception already being thrown.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * odi 파라미터를 속성 정보와 함께 설정한다.
	 * 
	 * @param odiPath
	 *            odi 객체의 리포트 내에서의 이름
	 * @param odiParamName
	 *            파라미터 명
	 * @param value
	 *            파라미터 값
	 * @param property
	 *            속성 정보
	 */
	public void addODIParameter(String odiPath, String odiParamName, String value, Hashtable property) throws OZCPException {
		this.maker.addODIParameter(odiPath, odiParamName, value, property);
	}

	/**
	 * odi 파라미터를 설정한다.
	 * 
	 * @param odiPath
	 *            odi 객체의 리포트 내에서의 이름
	 * @param odiParamName
	 *            파라미터 명
	 * @param value
	 *            파라미터 값
	 */
	public void addODIParameter(String odiPath, String odiParamName, String value) {
		this.maker.addODIParameter(odiPath, odiParamName, value);
	}

	/**
	 * OZD 파일을 반환한다.
	 * 
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public InputStream getOZD(String name, String path) throws OZCPException {
		return this.maker.getOZD(name, path);
	}

	/**
	 * 서버에 등록된 리포트를 지정된 파일로 추출한다.
	 * 
	 * @param odzFilePath
	 *            추출된 파일이 저장될 경로
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public void saveOZD(String odzFilePath, String name, String path, String[] apContent) throws OZCPException {
		// Same flow as the three-argument saveOZD, except that apContent is passed on to the
		// server request.
		InputStream in = null;
		try {
			in = this.maker.getOZD(name, path, apContent);
			ensureParentDirectory(odzFilePath);
			FileOutputStream fos = new FileOutputStream(odzFilePath);
			OZDMaker.copy(in, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			throw new OZCPException(ex.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * 서버에 등록된 리포트를 지정된 파일로 추출한다.
	 * 
	 * @param ozuFilePath
	 *            추출된 파일이 저장될 경로
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public void saveOZU(String ozuFilePath, String name, String path, String[] apContent) throws OZCPException {
		// Writes the OZU form of the report. Failure, cleanup and the partial-file behaviour match
		// saveOZD.
		InputStream in = null;
		try {
			in = this.maker.getOZU(name, path, apContent);
			ensureParentDirectory(ozuFilePath);
			FileOutputStream fos = new FileOutputStream(ozuFilePath);
			OZDMaker.copy(in, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			throw new OZCPException(ex.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * 서버에 등록된 리포트를 InputStream 형태로 반환한다.
	 * 
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public InputStream getOZD(String name, String path, String []apContent) throws OZCPException {
		return this.maker.getOZD(name, path, apContent);
	}

	/**
	 * 서버에 등록된 리포트를 InputStream 형태로 반환한다.
	 * 
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public InputStream getOZD(String name, String path, String []apContent, boolean history, Hashtable property) throws OZCPException {
		return this.maker.getOZD(name, path, apContent, history, property);
	}

	/**
	 * 서버에 등록된 리포트를 OZU InputStream 형태로 반환한다.
	 * 
	 * @param name
	 *            서버에 등록된 추출할 리포트의 이름
	 * @param path
	 *            서버에 등록된 추출할 리포트의 상대 경로
	 */
	public InputStream getOZU(String name, String path, String[] apContent) throws OZCPException {
		return this.maker.getOZU(name, path, apContent);
	}

	/**
	 * 리포트를 추가한다.
	 * 
	 * @param name
	 *            리포트의 이름
	 * @param file
	 *            리포트의 파일 경로
	 */
	public IReportInfo addReport(String name, String file) throws OZCPException {
		// The arguments are swapped on purpose: this method takes name first, while the maker call
		// takes file first.
		return this.maker.addReport(file, name);
	}

	/**
	 * 리포트를 추가한다.
	 * 
	 * @param name
	 *            리포트의 이름
	 * @param file
	 *            리포트의 파일 경로
	 */
	public IReportInfo addReport(String name, String file, String encoding) throws OZCPException {
		// The same name and file swap as the two-argument addReport applies here.
		return this.maker.addReport(file, name, encoding);
	}

	/**
	 * Derives the parent folder from the last "/" after normalizing, so "D:/out/a.ozd" creates
	 * "D:/out". A path with no "/" has no folder to create and is left alone. A path ending
	 * in "/" yields the path itself as the folder.
	 */
	private void ensureParentDirectory(String filePath) {
		filePath = FilePathUtil.normalizePath(filePath);
		// A bare file name such as "a.ozd" has no folder part and is written to the working
		// directory as is.
		int idx = filePath.lastIndexOf("/");
		if (idx < 0) {
			return;
		}
		File f = new File(filePath.substring(0, idx));
		// mkdirs failing is not checked. The FileOutputStream that follows then reports the
		// missing folder as an IOException.
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * OZD를 InputStream 형태로 반환한다.
	 */
	public InputStream getOZD() throws OZCPException {
		return this.maker.getOZD();
	}

	/**
	 * Unlike the other saveOZD forms, a failure in getOZD propagates directly instead of being
	 * wrapped, and the input stream is never closed here.
	 */
	public void saveOZD(String filePath) throws OZCPException {
		InputStream in = this.maker.getOZD();
		OutputStream out = null;
		try {
			ensureParentDirectory(filePath);
			// Only the output stream is closed in finally. It is buffered, so the flush below is
			// needed before close.
			out = new BufferedOutputStream(new FileOutputStream(filePath));
			StreamUtils.copy(in, out);
			out.flush();
		} catch (IOException ex) {
			throw new OZCPException(ex.getMessage());
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}

	public OZReportParameter getOZReportParameter(String name, String path) throws OZCPException {
		return this.maker.getOZReportParameter(path, name);
	}

	public OZParameter[] getODIParameter(String name, String path) throws OZCPException {
		return this.maker.getODIParameter(path, name);
	}

	public OZODIItem[] getOZQReportParameter(String name, String path) throws OZCPException {
		return this.maker.getOZQReportParameter(path, name);
	}

	public DataInfo[] getOZReportDataSetInfo(String name, String path) throws OZCPException {
		return this.maker.getOZReportDataSetInfo(name, path);
	}

	/**
	 * Manual demonstration only.
	 */
	public static void main(String[] arg) {
		System.out.println("NOT SUPPORT TEST PROGRAM");
		try {
			Module maker = new Module("127.0.0.1", 8003, "admin", "admin",false,true);

			maker.registODIPath("OZP_PARAM", "/test/OZP_PARAM.odi");
			maker.registODIPath("OZP_DB", "/test/OZP_DB.odi");
			maker.addParameter("FORM_PARAM1", "COCO 폼 파라미터 1");
			maker.addParameter("FORM_PARAM2", "COCO 폼 파라미터 2");
			maker.addODIParameter("OZP_PARAM", "ODI_PARAM1", "테스트 ODI 파라미터 1");
			maker.addODIParameter("OZP_PARAM", "ODI_PARAM2", "테스트 ODI 파라미터 2");
			maker.addODIParameter("OZP_DB", "condition", "KIA");

			String[] apContent = {"http://203.0.113.12/img/ban_center.gif","http://203.0.113.12/img/img_interview.gif","ozp://img/netiq.gif","ozp://img/credos.gif","ozp://img/enterprise.gif","ozp://img/sephia.gif"};
			maker.setMemoAllowed(true);

			maker.saveOZD("D:/OZP_TEST_20050906.ozd","OZP_TEST.ozr","/",apContent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
