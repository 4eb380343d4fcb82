package oz.script.js.builtin.common;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import oz.framework.mail.Mail;
import oz.framework.mail.OZMailManager;
import oz.script.js.IBuiltInObject;
import oz.server.ResourceManager;
import oz.util.RecipientList;
import oz.util.StringUtil;

/**
 * 스크립트에서 사용하는 메일 객체.
 * SMTP 서버 정보, 보내는 이, 받는 사람, 제목, 본문, 첨부파일을 지정한 뒤 전송한다.
 */
public class OZMail implements IBuiltInObject {

	/**
	 * Carries the SMTP settings and builds the message. Setters write straight into its fields, so
	 * SetAlias replaces anything set before it.
	 */
	Mail mail;

	String _name;

	// 보내는이 주소
	private String from;
	private String realName = "";
		
	// 받는 사람 리스트
	private RecipientList to = null;
	
	// 메일 제목
	private String subject;
	
	// 메일 내용(HTML 가능)
	private String text;
	
	 // 메일 내용의 HTML 포멧 유무
	private boolean isHTML = false;
	
	// 첨부 파일 정보(Vector{File 또는 InputStream})
	private Vector attachments;
	
	// 첨부 파일 정보(Atttach File명, Vector{String})
	private Vector attachmentNames;

	/**
	 * OZMail 객체 초기화
	 */
	public OZMail() {
		// The constructor and jsConstructor set up the same state, so a change to one needs the
		// same change in the other.
		_name = "javascript_mail";
		mail = new Mail("true", _name);
	
		attachments = new Vector();
		
		attachmentNames = new Vector();

		to = new RecipientList();
	}

	public void jsConstructor() {
		_name = "javascript_mail";
		mail = new Mail("true", _name);
		attachments = new Vector();
		attachmentNames = new Vector();
		to = new RecipientList();
	}

	/**
	 * After Release, every setter and Send fails with NullPointerException until jsConstructor
	 * runs again.
	 */
	public void Release() {
		mail = null;
		_name = null;
		attachments = null;
		attachmentNames = null;
		to = null;
	}

	/**
	 * <b>Link From JavaScript: Mail.SetAlias</b><br>
	 * 지정한 alias의 메일 설정을 복사하여 사용한다.<br><br>
	 * alias 지정<br>
	 * Mail.SetAlias("MAIL_ALIAS");<br>
	 * 
	 * @throws Exception 
	 */
	public void SetAlias(String alias) throws Exception {
		try {
			if (alias != null && !"".equals(alias)) {
				// The return value is dropped. The call is kept only for its side effect on the
				// resource manager before the alias config is looked up.
				ResourceManager.getInstance().getOZMailManager();
				
				Mail tempMail = OZMailManager.getInstance().getConfig(alias);
				// A clone is used so that script changes to host, port and the rest do not alter
				// the shared alias config. An unknown alias that returns null ends in a
				// NullPointerException.
				this.mail = (Mail)tempMail.clone();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * <b>Link From JavaScript: Mail.SetSmtpServer</b><br>
	 * Mail Server를 정의하기 위한 함수<br><br>
	 * mailServer 설정<br>
	 * Mail.SetSmtpServer(host);<br>
	 * 
	 * @param host SMTP 서버명
	 */
	public void SetSmtpServer(String host) {
		mail.host = host;
	}
	/**
	 * <b>Link From JavaScript: Mail.SetSmtpPort</b><br>
	 * 서버 port 정의하기 위한 함수<br><br>
	 * mailServer Port 설정<br>
	 * Mail.SetSmtpPort(xxx);<br>
	 * 
	 * @param portNo SMTP Server 서버 Port
	 */
	public void SetSmtpPort(int portNo) {
		// The port is stored as a string. For example, 25 becomes "25".
		mail.port = portNo + "";
	}
	
	
	/**
	 * <b>Link From JavaScript: Mail.EnableSSL</b><br>
	 * SSL 사용유무 지정 <br><br>
	 * on<br>
	 * Mail.EnableSSL(true);<br>
	 * 
	 * @param flag SSL on/off
	 */
	public void EnableSSL(boolean flag) {
		mail.ssl = flag;
	}
	
	/**
	 * <b>Link From JavaScript: Mail.SetSmtpID</b><br>
	 * smtpAuth 사용시 계정정보 설정<br><br>
	 * admin<br>
	 * Mail.SetSmtpID("admin");<br>
	 * 
	 * @param userId login 계정정보
	 */
	public void SetSmtpID(String userId) {
		mail.username = userId;
	}
	
	/**
	 * <b>Link From JavaScript: Mail.SetSmtpPW</b><br>
	 * smtpAuth 사용시 패스워드 정보 설정<br><br>
	 * Mail.SetSmtpPW(password);<br>
	 * 
	 * @param passWord 패스워드 정보
	 */
	public void SetSmtpPW(String passWord) {
		mail.password = passWord;
	}
	
	/**
	 * <b>Link From JavaScript: Mail.SendRetryCount</b><br>
	 * mail send시 error 발생시 retryCount 설정<br><br>
	 * retryCount number.<br>
	 * 2<br><br>
	 * Mail.SendRetryCount(2);<br>
	 * 
	 * @param retryCount 재시도 횟수
	 */
	public void SendRetryCount(int retryCount) {
		mail.retryCount = retryCount;
	}
	/**
	 * <b>Link From JavaScript: Mail.SendRetryPeriodTime</b><br>
	 * mail send시 error 발생시 retry Interval 설정<br><br>
	 * retryInterval : ms_sec.<br>
	 * 5000<br><br>
	 * Mail.SendRetryPeriodTime(5000);<br>
	 * 
	 * @param retryInterval 재시도 간격(millisec)
	 */
	public void SendRetryPeriodTime(int retryInterval) {
		mail.retryInterval = retryInterval;
	}
		
	
	/**
	 * <b>Link From JavaScript: Mail.PrefixSubjectMessage</b><br>
	 * 제목 prefix 설정<br><br>
	 * subjectPrefix 설정 문자열.<br>
	 * [email system]<br><br>
	 * Mail.PrefixSubjectMessage("[email system]");<br>
	 * 
	 * @param prefix 제목 prefix
	 */
	public void PrefixSubjectMessage(String prefix) {
		mail.subjectPrefix = prefix;
	}

	/**
	 * <b>Link From JavaScript: Mail.SetFrom</b><br>
	 * 보내는 이 e-mail <br><br>
	 * from : 보내는 이 e-mail<br>
	 * 
	 * @param fEmail 보내는 이 이메일 주소
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	public void SetFrom(String fEmail) throws UnsupportedEncodingException,
			MessagingException {
		from = fEmail;
	}

	/**
	 * <b>Link From JavaScript: Mail.SetFrom</b><br>
	 * 보내는 이 e-mail 지정시 표기명 설정<br><br>
	 * from : 보내는 이 e-mail<br>
	 * realName : 표시명<br>
	 * 
	 * @param fEmail 보내는 이 이메일 주소
	 * @param realName 보내는이 표기명
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	public void SetFrom(String fEmail, String realName)
			throws UnsupportedEncodingException, MessagingException {
		from = fEmail;
		this.realName = realName;
	}

	/**
	 * <b>Link From JavaScript: Mail.SetRecipients</b><br>
	 * 받는 사람 e-mail과 Recipients 타입(1, 2, 3) 지정<br><br>
	 * to : 받는 이 e-mail<br>
	 * 
	 * @param type Recipients 타입		
	 * @param tEmail 받는 이 Email
	 * @throws AddressException
	 * @throws MessagingException
	 */	
	public void SetRecipients(int type, String tEmail) throws AddressException, MessagingException {
		// Type 1 is also the default for the single-argument overload. mailSetting reads only
		// types 1 to 3.
		to.add(type, tEmail);
	}
	
	/**
	 * <b>Link From JavaScript: Mail.SetRecipients</b><br>
	 * 받는 사람 e-mail (타입 1)<br><br>
	 * to : 받는 이 e-mail<br>
	 * 
	 * @param tEmail 받는 이 Email
	 * @throws AddressException
	 * @throws MessagingException
	 */
	public void SetRecipients(String tEmail) throws AddressException, MessagingException {
		to.add(1, tEmail);
	}

	/**
	 * <b>Link From JavaScript: Mail.SetSubject</b><br>
	 * 메일 제목 지정<br>
	 * subject : 메일 제목<br>
	 * mailSubject<br><br>
	 * Mail.SetSubject("mailSubject");<br>
	 * 
	 * @param msbj 제목
	 * @throws MessagingException
	 */
	public void SetSubject(String msbj) throws MessagingException {
		subject = msbj;
	}

	/**
	 * <b>Link From JavaScript: Mail.SetContext</b><br>
	 * 메일 내용 및 형식 지정<br>
	 * text : 메일 내용<br>
	 * mailText<br><br>
	 * isHTML : 메일 내용 HTML 유무<br>
	 * true (HTML포멧)<br><br>
	 * Mail.SetContext("mailText", true);<br>
	 * 
	 * @param mtext 내용
	 * @param isHtml 내용 형식(true:HTML false:TEXT)
	 * @throws MessagingException
	 */
	public void SetContext(String mtext, boolean isHtml) throws MessagingException {
		text = mtext;
		isHTML = isHtml;
	}
	
	/**
	 * <b>Link From JavaScript: Mail.SetContext</b><br>
	 * 메일 본문 내용 지정<br><br>
	 * text : 메일 내용<br>
	 * mailText<br><br>
	 * Mail.SetContext("mailText");<br>
	 * 
	 * @param mtext 내용
	 * @throws MessagingException
	 */
	public void SetContext(String mtext) throws MessagingException {
		text = mtext;
		isHTML = false;
	}
	
	/**
	 * The empty display name stands for none. mailSetting then attaches the file under its own
	 * name.
	 */
	public void AddAttachmentPart(String fileName) throws UnsupportedEncodingException, MessagingException{
		File tmpFile = new File(fileName);
		// exists() adds nothing here, because isFile() already returns false for a missing path.
		if (tmpFile.isFile() && tmpFile.exists()) {
			// attachments and attachmentNames are parallel lists, so each add to one must be matched by
			// exactly one add to the other to keep indexes aligned.
			attachments.add(tmpFile);
			this.attachmentNames.add("");
		} else 
			throw new MessagingException( "file not exist." + fileName);
	}

	/**
	 * <b>Link From JavaScript: Mail.AddAttachmentPart</b><br>
	 * 첨부파일 추가 (붙이기) 첨부 파일명을 입력<br><br>
	 * localFile : 첨부할 로컬 파일의 전체 경로 (path)<br>
	 * C:\\attachFile.html<br><br>
	 * attachedFile : 첨부할 파일의 이름<br>
	 * 보이는 첨부파일명<br><br>
	 * Mail.AddAttachmentPart("C:\\attachFile.html", "보이는 첨부파일명");<br>
	 * 
	 * 
	 * @param localFile 첨부파일명
	 * @param attachedFile 첨부파일 표기명
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	public void AddAttachmentPart(String localFile, String attachedFile) throws UnsupportedEncodingException, MessagingException {
		File tmpFile = new File(localFile);
		if (tmpFile.isFile() && tmpFile.exists()) {
			attachments.add(tmpFile);
			attachmentNames.add(attachedFile);
		} else 
			throw new MessagingException( "file not exist." + localFile);
	}
	
	/**
	 * <b>Link From JavaScript: Mail.AddAttachmentPart</b><br>
	 * 첨부파일 추가 (붙이기) 첨부 파일명을 입력<br><br>
	 * becomeFile : OZBinaary 객체에 담고 있는 File<br>
	 * oz binary obj<br><br>
	 * attachedFile : 첨부할 파일의 이름<br>
	 * 보이는 첨부파일명<br><br>
	 * Mail.AddAttachmentPart(oz_binary, "보이는 첨부파일명");<br>
	 * 
	 * @param attachedFile 파일
	 * @param aliasName 첨부파일 표기명
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	public void AddAttachmentPart(OZBinary attachedFile, String aliasName) throws UnsupportedEncodingException, MessagingException {
		// The stream is captured now, so later changes to the OZBinary are not seen. An
		// uninitialised OZBinary throws here.
		attachments.add(attachedFile.GetInputStream());
		attachmentNames.add(aliasName);
	}

	/**
	 * <b>Link From JavaScript: Mail.Send</b><br>
	 * 받는 사람이 설정된 경우 별도 스레드에서 메일을 전송한다.<br><br>
	 * Mail.Send();<br>
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	public void Send() throws UnsupportedEncodingException, MessagingException {
		// Message errors are thrown to the caller here. Delivery failures on the new thread are
		// never reported back.
		Mail next = (Mail)this.mail.clone();
		mailSetting();

		new Thread(this.mail).start();
		// The started thread owns the sent object; later script calls use a copy of the settings.
		this.mail = next;
	}
	
	/**
	 * 설정된 데이터를 가지고 메일 Message 생성 
	 * 
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	private void mailSetting() throws MessagingException, UnsupportedEncodingException {
		// A realName of null or empty sends the plain address only.
		if (StringUtil.isEmpty(realName)) {
			mail.setFrom(from);
		} else {
			mail.setFrom(from, realName);
		}
		
		// Recipients must be set before sending, or this throws and nothing is sent.
		if (to == null || to.count == 0) {
			throw new MessagingException ("There is no recipient.");
		} else {
			// Each type's list is passed as a single string through toString. Types other than 1,
			// 2 and 3 are never sent.
			Object tmp = to.get(1);
			if (tmp != null) mail.setRecipients(1, tmp.toString());

			tmp = to.get(2);
			if (tmp != null) mail.setRecipients(2, tmp.toString());

			tmp = to.get(3);
			if (tmp != null) mail.setRecipients(3, tmp.toString());
		}

		mail.setSubject(subject);

		mail.addTextBody(text, isHTML);
		
		if (attachments != null && attachments.size() != 0) {
			Object oj = null;
			for (int i=0; i<attachments.size(); i++) {
				oj = attachments.elementAt(i);
				if (oj instanceof File) {
					// A File whose name is empty is attached under its own name. A stream is
					// always given the alias, even when it is empty.
					if (StringUtil.isEmpty((String)attachmentNames.elementAt(i))) {
						mail.attachFile((File)oj);
					} else {
						mail.attachFile((File)oj, (String)attachmentNames.elementAt(i));
					}
				} else {
					mail.attachStream((InputStream)oj, (String)attachmentNames.elementAt(i));
				}
			}
		}
	}
	
	/**
	 * Runs on the caller's thread and returns the sender's result, unlike Send.
	 */
	public boolean SendSync() throws MessagingException, UnsupportedEncodingException {
		mailSetting();
		
		return mail.send();
	}
	
}
