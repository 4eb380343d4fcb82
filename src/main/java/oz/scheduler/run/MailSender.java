/*
 * Collects the pieces of one outgoing SMTP mail and then sends it. A constructor sets the host and
 * port and, in its second form, also login, SSL and timeouts, then creates the session and an
 * empty message. setFrom, addRecipients and setSubject write headers straight into that message,
 * while the add and attach methods only queue body parts. send must come last: it wraps the queued
 * parts, in the order they were added, into one mixed multipart and passes the message to the
 * transport.
 */
package oz.scheduler.run;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oz.scheduler.main.PropertiesManager;

/**
 * Builds a multipart mail message and sends it over SMTP.
 */

public class MailSender {

	private Properties properties = new Properties();
	private MimeMessage message;
	/**
	 * Holds the body parts in call order until send turns them into the message content.
	 */
	private Vector parts;
	/**
	 * These are the recipient kinds for addRecipients; any other char adds no recipients.
	 */
	public static char TYPE_TO = 'T';
	public static char TYPE_CC = 'C';
	public static char TYPE_BCC = 'B';

	public MailSender(String hostName, String portNo) {
		properties.put("mail.smtp.host", hostName);
		// A null or blank port falls back to the standard SMTP port 25.
		if (portNo == null)
			portNo = "25";
		else if (portNo.trim().equals(""))
			portNo = "25";
		properties.put("mail.smtp.port", portNo);
		Session session = Session.getInstance(properties, null);
		message = new MimeMessage(session);
		parts = new Vector();
	}

	/**
	 * Construct the mail sender for sending e-mail.
	 * 
	 * @param hostName
	 * @param portNo
	 * @param pa
	 * @param isEnableSSL
	 */
	public MailSender(String hostName, String portNo, Authenticator pa, boolean isEnableSSL) {
		properties.put("mail.smtp.host", hostName);
		if (portNo == null || "".equals(portNo.trim()))
			portNo = "25";
		properties.put("mail.smtp.port", portNo);
		if (null != pa) {
			// This makes the session log in, taking the credentials from the given authenticator.
			properties.put("mail.smtp.auth", "true");
		}
		if (isEnableSSL) { // SmtpS protocol
			// The SSL socket factory connects on the same port, and with fallback off a failed SSL
			// connect is not retried as plain text.
			properties.put("mail.smtp.socketFactory.port", portNo);
			properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			properties.put("mail.smtp.socketFactory.fallback", "false");
			properties.put("mail.smtp.quitwait", "false");
		}
		// property for sending to only valid addresses.
		properties.put("mail.smtp.sendpartial", "true");
		int connectionTimeout = PropertiesManager.getSmtpConnectionTimeout();
		int sendTimeout = PropertiesManager.getSmtpSendTimeout();
		// The settings are in seconds but JavaMail expects milliseconds, so 30 becomes "30000".
		// Zero or less leaves the library default in place.
		if (connectionTimeout > 0) {
			properties.put("mail.smtp.connectiontimeout",
					String.valueOf((connectionTimeout * 1000)));
		}
		if (sendTimeout > 0) {
			properties.put("mail.smtp.timeout", String.valueOf((sendTimeout * 1000)));
		}
		Session session = Session.getInstance(properties, pa);
		message = new MimeMessage(session);
		parts = new Vector();
	}

	public void setFrom(String from) throws UnsupportedEncodingException, MessagingException {
		InternetAddress address = new InternetAddress(from);
		// Parsing splits a form like Name <addr> into address and personal name, so the name can
		// be encoded as UTF-8 in the header.
		message.setFrom(new InternetAddress(address.getAddress(), address.getPersonal(), "utf-8"));
	}

	public void addRecipients(char recipientType, String recipients) throws AddressException,
			MessagingException {
		// Add a multi recipient function by delimiter ';'.
		recipients = recipients.replace(';', ',');

		// Semicolons are turned into commas first, so "a@x;b@y" parses into two addresses.
		InternetAddress addresses[] = InternetAddress.parse(recipients);
		int len = addresses.length;

		for (int i = 0; i < len; i++) {
			try {
				// Passing each personal name back through setPersonal makes the library encode it.
				// If encoding fails, that address stays as parsed.
				addresses[i].setPersonal(addresses[i].getPersonal());
			} catch (java.io.UnsupportedEncodingException uee) {
			}
		}

		// setRecipients replaces any earlier recipients of the same kind, so a second call with
		// the same type overwrites instead of adding.
		if (recipientType == TYPE_TO)
			message.setRecipients(Message.RecipientType.TO, addresses);
		if (recipientType == MailSender.TYPE_CC)
			message.setRecipients(Message.RecipientType.CC, addresses);
		if (recipientType == TYPE_BCC)
			message.setRecipients(Message.RecipientType.BCC, addresses);
	}

	public void setSubject(String subject) throws MessagingException {
		message.setSubject(subject, "utf-8");
	}

	public void addTextPart(String text, boolean isRaw) throws MessagingException {
		try {
			MimeBodyPart part = new MimeBodyPart();
			part.setDisposition(Part.INLINE);
			// When isRaw is true the text is sent as plain text; otherwise the same UTF-8 bytes
			// are labelled as HTML.
			if (isRaw)
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(text
						.getBytes("utf-8"), "text/plain; charset=utf-8")));
			else
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(text
						.getBytes("utf-8"), "text/html; charset=utf-8")));

			parts.addElement(part);
		} catch (MessagingException me) {
			throw me;
		} catch (Exception e) {
			// Other failures, such as an unknown charset, are rewrapped so that callers only have
			// to handle MessagingException.
			throw new MessagingException(e.getMessage());
		}
	}

	public void addFilePart(String filePath) throws MessagingException {

		try {
			MimeBodyPart part = null;
			FileInputStream fis = null;
			File file = new File(filePath);

			// A missing file still adds a part, an empty inline text part, so the body keeps one
			// entry per call.
			if (file.exists()) {
				try {
					fis = new FileInputStream(file);
					// The file is parsed as a complete MIME part, headers followed by body, and is
					// not attached as raw bytes.
					part = new MimeBodyPart(fis);
				} finally {
					if (fis != null)
						fis.close();
				}
			} else {
				part = new MimeBodyPart();
				part.setDisposition(Part.INLINE);
				part.setDataHandler(new DataHandler(new ByteArrayDataSource("",
						"text/plain; charset=utf-8")));
			}

			parts.addElement(part);
		} catch (MessagingException me) {
			throw me;
		} catch (Exception e) {
			throw new MessagingException(e.getMessage());
		}

	}

	public void attachFile(File f, String attachedFileName) throws UnsupportedEncodingException,
			MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDisposition(Part.ATTACHMENT);
		DataSource source = new FileDataSource(f);
		part.setDataHandler(new DataHandler(source));
		// When no name is given, the attachment takes the file's own name.
		if (attachedFileName == null)
			attachedFileName = source.getName();
		// B (Base64) encoding keeps non-ASCII file names intact inside the header.
		part.setFileName(MimeUtility.encodeText(attachedFileName, "utf-8", "B"));
		parts.addElement(part);
	}

	public void attachStream(InputStream inputStream, String streamName)
			throws UnsupportedEncodingException, MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDisposition(Part.ATTACHMENT);
		// The stream is only read when the message is written during send, so the caller must keep
		// it open until then.
		InputStreamDataSource source = new InputStreamDataSource(inputStream, streamName);
		part.setDataHandler(new DataHandler(source));
		part.setFileName(MimeUtility.encodeText(streamName, "utf-8", "B"));
		parts.addElement(part);
	}

	public void send() throws MessagingException {
		// A mixed multipart keeps each queued part as its own body part, in the order it was
		// added.
		Multipart multi = new MimeMultipart("mixed");
		for (int i = 0; i < parts.size(); i++) {
			multi.addBodyPart((BodyPart) parts.elementAt(i));
		}
		message.setContent(multi);
		Transport.send(message);
	}
}
