package oz.framework.mail;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/** <strong>순수 자바로 구현한 Mail 전송 Module</strong>
 */


public class Mail implements Runnable {
	//---------------------------------------------------------------
	// 로거 생성
	protected static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".mail");
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// 기본 변수들
	// mail 설정 - 이름
	public String name;

	// mail 설정 - host
	public String host;

	// mail 설정 - port
	public String port;

	// mail 설정 - username
	public String username;

	// mail 설정 - password
	public String password;

	// mail 설정 - subject
	private String subject;

	// mail 설정 - from
	private String from;

	private String toRecipients;
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// 세션 생성을 위한 변수들
	// mail properties
	private java.util.Properties properties;

	// mail message instance
	private javax.mail.internet.MimeMessage message;

	// mail 객체(text, file, inputStream 등 모두 포함)에 필요한 변수
	private java.util.Vector parts;
	//---------------------------------------------------------------

	// 재시도 횟수
	public int retryCount;

	// 재시도 인터벌
	public int retryInterval = 30; // 30 secs

	// 메일 제목 머리글
	public String subjectPrefix;

	// 메일 사용 유무
	public boolean active = false;

	// 수신자 타입 - To
	public final int TYPE_TO = 1;

	// 수신자 타입 - Cc
	public final int TYPE_CC = 2;

	// 수신자 타입 - Bcc
	public final int TYPE_BCC = 3;

	// ssl 접속 유무
	public boolean ssl = false;



	/**
	 * <strong>명칭과 메일 Activation 유무를 전달 받아 메일 정보를 생성한다.</strong>
	 * @param mailName - Mail 명칭
	 * @param mailActive - Mail 사용 유무
	 */
	public Mail(String mailActive, String mailName) {
		this.name = mailName;
		this.active = "true".equalsIgnoreCase(mailActive);
	}



	/**
	 * <strong>메일 서버 접속 정보를 전달 받아 메일 Context를 생성한다.</strong>
	 * @param mailName - Mail 명칭
	 * @param mailHost - Mail host
	 * @param mailPort - Mail port
	 * @param mailUserName - Mail 계정 명칭
	 * @param mailPwd - Mail 계정 비빌번호
	 */
	public Mail(String mailActive, String mailName, String mailHost, String mailPort, String mailUserName, String mailPwd) {
		this.name = mailName;
		this.host = mailHost;
		this.port = mailPort;
		this.username = mailUserName;
		this.password = mailPwd;
		this.active = "true".equalsIgnoreCase(mailActive);
	}



	/**
	 * <strong>Mail을 Clone한다.</strong>
	 * @return Clone한 Mail Object
	 */
	public Object clone() {
		// Passes active as the text "true" or "false", which the constructor turns back into a
		// boolean. Session, message and parts are not copied. The clone starts without attachments
		// or body, and its first setter builds a new session.
		Mail mail = new Mail(""+this.active, this.name, this.host, this.port, this.username, this.password);
		mail.ssl = this.ssl;
		mail.retryCount = this.retryCount;
		mail.retryInterval = this.retryInterval;
		mail.subjectPrefix = this.subjectPrefix;
		// subject, from, to는 사용자가 넣어준것만 설정한다.
		try {
			// Copies only values the caller set. An empty field leaves the clone's message header
			// unset.
			if(!StringUtil.isEmpty(subject))
				mail.setSubject(this.subject);
			if(!StringUtil.isEmpty(this.from))
				mail.setFrom(this.from);
			if(!StringUtil.isEmpty(this.toRecipients))
				mail.setRecipients(TYPE_TO, this.toRecipients);
		} catch(Exception e) {
			this.logger.error("Failed to clone mail information object. ", e);
		}
		return mail;
	}



	/**
	 * <strong>메일 활용 유무를 설정한다.</strong>
	 * @param mailActive - Mail 사용 유무
	 */
	public void setActive(boolean mailActive) {
		this.active = mailActive;
		// mail sever를 활용할 경우 미리 세션을 생성한다.
		if(this.active && this.message == null)
			initSession();
	}



	/**
	 * <strong>메일 설정을 초기화한다.</strong>
	 */
	public void initSession() {
		// 초기화
		Session session = null;
		// Every call replaces properties, message and parts. Host, port, username, password and
		// ssl must be set before the first call, since later changes have no effect until the
		// session is rebuilt.
		this.properties = new Properties();
		this.properties.put("mail.transport.protocol", "smtp");
		this.properties.put("mail.host", this.host);
		this.properties.put("mail.smtp.port", this.port);
		// 아이디가 설정되어 있으면 인증 방식으로 보낸다.
		if(null != this.username && !"".equals(this.username)) {
			// 인증 방식이므로 auth를 true로 설정해준다.
			this.properties.put("mail.smtp.auth", "true");
			// 인증을 위한 authenticator를 생성한다.
			Authenticator authenticator = new Authenticator() {
				private PasswordAuthentication authentication;

				{
					// Reads username and password once, when the authenticator is built. Changing
					// the fields afterwards has no effect on this session.
					authentication = new PasswordAuthentication(username, password);
				}

				protected PasswordAuthentication getPasswordAuthentication() {
					return authentication;
				}
			};
			// ssl을 지원하는 경우의 처리를 해준다.
			if(this.ssl) {
				// property 값에 필요한 값들을 설정해준다.
				this.properties.put("mail.smtp.socketFactory.port", this.port);
				this.properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				this.properties.put("mail.smtp.socketFactory.fallback", "false");
				this.properties.put("mail.smtp.quitwait", "false");
			}
			// authenticator를 이용해서 세션을 생성한다.
			session = Session.getInstance(this.properties, authenticator);
		} else {// 인증을 필요로 하지 않을 경우
			// 기본 방식으로 세션을 생성한다.
			session = Session.getInstance(this.properties, null);
		}
		// 메시지를 생성한다.
		this.message = new MimeMessage(session);
		this.parts = new java.util.Vector();
	}



	/**
	 * <strong>메일 보내는 사람을 설정한다.</strong>
	 * @param fromAddress - Mail 발신자 address
	 */
	public void setFrom(String fromAddress)
			throws java.io.UnsupportedEncodingException, MessagingException {
		// The raw string is kept for clone() even when it is empty. In that case the message
		// header is left unchanged.
		this.from = fromAddress;
		// Every setter creates the session on first use. Then header and part calls work even when
		// setActive(true) was never called.
		if(this.message == null)
			this.initSession();
		if(fromAddress != null && !"".equals(fromAddress)) {
			InternetAddress tempAddress = new InternetAddress(fromAddress);
			message.setFrom(new InternetAddress(tempAddress.getAddress(), tempAddress.getPersonal()));
		}
	}



	/**
	 * <strong>메일 보내는 사람을 설정한다.</strong>
	 * @param fromAddress - Mail 발신자 address
	 * @param senderName - Mail 발신자 alias
	 */
	public void setFrom(String fromAddress, String senderName)
			throws java.io.UnsupportedEncodingException, MessagingException {
		// Unlike the one-argument setFrom, this does not store the address, so clone() will not
		// copy it.
		if(this.message == null)
			this.initSession();
		if(fromAddress != null && !"".equals(fromAddress))
			message.setFrom(new InternetAddress(fromAddress, senderName));
	}



	/**
	 * <strong>받는사람을 설정한다.</strong>
	 * @param recipientType - Mail Recipient type 설정 상태(To, Cc, Bcc)
	 * @param recipients - Mail 수신자 address
	 */
	public void setRecipients(int recipientType, String recipients)
			throws AddressException, MessagingException {
		// Only To recipients are kept in the field. This is what clone() copies; Cc and Bcc do not
		// carry over.
		if(recipientType == TYPE_TO)
			this.toRecipients = recipients;
		if(this.message == null)
			this.initSession();
		if(recipients != null && !"".equals(recipients)) {
			InternetAddress[] address = InternetAddress.parse(recipients.replace(';', ','));
			int len = address.length;
			for(int i=0; i<len; i++) {
				try {
					// Sets each personal name back onto its own address. This passes it through
					// setPersonal's encoding. An UnsupportedEncodingException keeps that address
					// unchanged and lets the loop go on.
					address[i].setPersonal(address[i].getPersonal());
				} catch (UnsupportedEncodingException e) {}
			}
			if(recipientType == TYPE_TO)
				message.setRecipients(Message.RecipientType.TO, address);
			if(recipientType == TYPE_CC)
				message.setRecipients(Message.RecipientType.CC, address);
			if(recipientType == TYPE_BCC)
				message.setRecipients(Message.RecipientType.BCC, address);
		}
	}



	/**
	 * <strong>메일 제목을 설정한다.</strong>
	 * @param sub - Mail 제목
	 */
	public void setSubject(String sub)
			throws MessagingException {
		this.subject = sub;
		if(this.message == null)
			initSession();
		// The prefix is joined directly with no separator: "[Ops]" and "Down" give "[Ops]Down".
		// Changing subjectPrefix later does not update a subject that is already set.
		if(this.subjectPrefix != null && !"".equals(this.subjectPrefix)) {
			message.setSubject(this.subjectPrefix+sub);
		} else {
			message.setSubject(sub);
		}
	}



	/**
	 * <strong>text/plain과 text/html에 대한 메일 본문을 생성한다.</strong>
	 * @param text - 메일 본문
	 * @param textType - text/plain 유무(true : text/html, false : text/plain)
	 */
	public void addTextBody(final String text, boolean textType)
			throws MessagingException {

		if(this.message == null)
			initSession();

		try {
			javax.mail.internet.MimeBodyPart messagePart = new MimeBodyPart();
			messagePart.setDisposition(Part.INLINE);
			// true selects text/html and false text/plain.
			if(textType) {
				DataHandler handler = new DataHandler(new DataSource() {
					private byte[] data;
					private String contentType;

					{
						// Encodes with the platform default charset and declares that same charset
						// in the content type, so the two always agree.
						data = text.getBytes();
						contentType = "text/html; charset="+MimeUtility.getDefaultJavaCharset();
					}

					public InputStream getInputStream() throws IOException {
						if (data == null)
							throw new IOException("no data");
						else
							return new ByteArrayInputStream(data);
					}

					public OutputStream getOutputStream() throws IOException {
						throw new IOException("cannot do this");
					}

					public String getContentType() {
						return contentType;
					}

					public String getName() {
						return "dummy";
					}
				});
				messagePart.setDataHandler(handler);
			} else {
				DataHandler handler = new DataHandler(new DataSource() {
					private byte[] data;
					private String contentType;

					{
						data = text.getBytes();
						contentType = "text/plain; charset="+MimeUtility.getDefaultJavaCharset();
					}

					public InputStream getInputStream() throws IOException {
						if (data == null)
							throw new IOException("no data");
						else
							return new ByteArrayInputStream(data);
					}

					public OutputStream getOutputStream() throws IOException {
						throw new IOException("cannot do this");
					}

					public String getContentType() {
						return contentType;
					}

					public String getName() {
						return "dummy";
					}
				});
				messagePart.setDataHandler(handler);
			}
			parts.addElement(messagePart);
		} catch (MessagingException e) {
			throw e;
		} catch (Exception e) {
			throw new MessagingException(e.getMessage());
		}
	}



	/**
	 * <strong>파일을 첨부하여 메일 본문을 생성한다.(기본 파일명 사용)</strong>
	 * @param file - 첨부할 파일
	 */
	public void attachFile(java.io.File file)
			throws UnsupportedEncodingException, MessagingException {
		if(this.message == null)
			this.initSession();
		// No file name is given, so the data source's own file name is used.
		this.attachFile(file, null);
	}



	/**
	 * <strong>파일을 첨부하여 메일 본문을 생성한다.</strong>
	 * @param file - 첨부할 파일
	 * @param newFileName - 파일 첨부시 사용할 파일명(encoding 됨)
	 */
	public void attachFile(java.io.File file, String newFileName)
			throws UnsupportedEncodingException, MessagingException {

		if(this.message == null)
			this.initSession();

		MimeBodyPart messagePart = new MimeBodyPart();
		messagePart.setDisposition(Part.ATTACHMENT);
		javax.activation.FileDataSource fds = new FileDataSource(file);
		DataHandler fileHandler = new DataHandler(fds);
		messagePart.setDataHandler(fileHandler);

		if(newFileName == null) {
			newFileName = fds.getName();
		}

		// Encodes the name so that non-ASCII file names survive in the header.
		messagePart.setFileName(MimeUtility.encodeText(newFileName));

		parts.addElement(messagePart);
	}



	/**
	 * <strong>파일을 첨부하여 메일 본문을 생성한다.</strong>
	 * @param stream - 첨부할 파일을 담은 inputStream
	 * @param newFileName - 파일 첨부시 사용할 파일명(encoding 됨)
	 */
	public void attachStream(final InputStream stream, final String newFileName)
			throws UnsupportedEncodingException, MessagingException {

		if(this.message == null)
			this.initSession();

		MimeBodyPart messagePart = new MimeBodyPart();

		messagePart.setDisposition(Part.ATTACHMENT);
		javax.activation.DataSource source = new javax.activation.DataSource() {
			private InputStream inputStream;
			private String name;

			{
				this.inputStream = stream.markSupported() ? stream : new BufferedInputStream(stream);
				this.inputStream.mark(Integer.MAX_VALUE);
				this.name = newFileName;
			}

			// The stream is marked at its start and rewound on every call, and the returned view
			// ignores close, so each reader sees the whole content.
			public InputStream getInputStream()  throws IOException {
				if (inputStream.markSupported())
					inputStream.reset();
				return new FilterInputStream(inputStream) {
					public void close() throws IOException {}
				};
			}

			public OutputStream getOutputStream() throws IOException {
				throw new IOException("InputStreamDataSource object does not support output-stream");
			}

			public String getContentType() {
				return FileTypeMap.getDefaultFileTypeMap().getContentType(this.name);
			}

			public String getName() {
				return this.name;
			}
		};

		DataHandler inputStreamHandler = new DataHandler(source);
		messagePart.setDataHandler(inputStreamHandler);

		// The content type is guessed from this name's extension through the default file type
		// map.
		messagePart.setFileName(MimeUtility.encodeText(newFileName));

		parts.addElement(messagePart);
	}



	/**
	 * <strong>메일을 발송한다.(재전송 작업을 진행하지 않는다.)</strong>
	 * @throws MessagingException
	 */
	private void sendMessage() throws MessagingException {
		// Inactive mail throws instead of sending. The retry loop therefore counts it as a failed
		// attempt.
		if(this.active) {
			// A fresh multipart is built from the collected parts on every call. This lets a retry
			// send the same message again without adding parts twice.
			javax.mail.Multipart multiPart = new MimeMultipart();
			for (int i = 0; i < this.parts.size(); i++) {
				BodyPart messagePart = (BodyPart)this.parts.elementAt(i);
				multiPart.addBodyPart(messagePart);
			}
			message.setContent(multiPart);
			Transport.send(message);
		} else {
			throw new MessagingException("["+this.name+"] mail active is false.");
		}
	}



	/**
	 * <strong>메일을 발송한다.(Thread를 위한 메소드)</strong>
	 */
	public void run() {
		this.sendWithRetry();
	}



	/**
	 * <strong>메일을 발송한다.(Blocking)</strong>
	 * <br>Process Blocking - sendWithRetry 메소드를 호출한다.
	 * @return 발송 성공 유무
	 */
	public boolean send() {
		return this.sendWithRetry();
	}



	/**
	 * <strong>retry 기능을 활용해서 메일을 발송한다.</strong>
	 */
	private boolean sendWithRetry() {
		try {
			if(this.active) {
				// 메일을 보낸다.
				this.sendMessage();
				return true;
			} else {
				logger.error("["+this.name+"] mail active is false.");
				return false;
			}
		} catch (Exception e) {
			// 재시도
			if(this.retryCount != 0) {
				logger.warn("Mail send retried : "+e.getMessage(), e);
				// Seconds to milliseconds for Thread.sleep: the default 30 becomes 30000 ms. Every
				// retry waits this long before it tries again, including the first, so the
				// blocking send() can take up to retryCount * retryInterval seconds beyond the
				// first attempt.
				int wsecs = this.retryInterval * 1000;
				// Each pass sleeps first and then resends. A success breaks out and falls through
				// to return true. A failure on the last pass returns false. retryCount is only
				// compared with zero, so a negative value skips this loop and still reaches return
				// true.
				for(int i=0; i<this.retryCount; i++) {
					try {
						Thread.sleep(wsecs);
					} catch (Exception _e) {}
					try {
						// 메일을 보낸다.
						this.sendMessage();
						break;
					} catch (Exception _e) {
						String suffix = "";
						// Builds the ordinal for the log line: i=0 gives "1st", i=1 "2nd", i=2
						// "3rd", and every later pass "th", so 11, 12 and 13 also get "th".
						if(i == 0) {
							suffix = ""+(i+1)+"st";
						} else if(i == 1) {
							suffix = ""+(i+1)+"nd";
						} else if(i == 2) {
							suffix = ""+(i+1)+"rd";
						} else {
							suffix = ""+(i+1)+"th";
						}
						logger.warn("Mail send ["+suffix+"] retried : "+_e.getMessage());
						// Only the final failed attempt logs the full stack trace and reports
						// failure. Earlier attempts log one line and go on to the next pass.
						if(i == (this.retryCount-1)) {
							logger.warn(_e.getMessage(), _e);
							return false;
						} else {
							continue;
						}
					}
				}
			} else {
				logger.warn(e.getMessage(), e);
				return false;
			}
			return true;
		}
	}
}
