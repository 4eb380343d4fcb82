package oz.framework.log;

import java.io.ByteArrayInputStream;

import oz.framework.mail.Mail;

/**
 * Sends one log mail with the mail settings of the log configuration: a subject, a text, and the
 * recent log lines as an attached file when there are any.
 */
public class LogMailSender implements Runnable {

	private final byte[] recentLogs;

	private final String subject;

	private final String text;

	/**
	 * @param statusMail true for the mails that tell of a server start or restart
	 */
	public LogMailSender(byte[] recentLogs, String subject, String text, boolean statusMail) {
		// Kept as given, not copied.
		this.recentLogs = recentLogs;
		this.subject = subject;
		this.text = text;
	}

	public void run() {
		Mail mail = OZLogManager.getMailSender();
		// Nothing is sent when the log configuration has no active mail sender.
		if (mail == null || !mail.active) {
			return;
		}
		try {
			mail.setSubject(subject);
			// A null text is sent as an empty body.
			mail.addTextBody(text == null ? "" : text, false);
			// A null or empty log adds no attachment.
			if (recentLogs != null && recentLogs.length > 0) {
				mail.attachStream(new ByteArrayInputStream(recentLogs), "recent_logs.txt");
			}
			mail.send();
		} catch (Exception e) {
			// Failures are logged, not thrown, so run ends quietly.
			OZLogManager.getLogger(getClass().getName()).error("Failed to send log mail; " + e.getMessage(), e);
		}
	}
}
