/*
 * Holds one fixed user name and password pair and returns it whenever the mail session asks for
 * login credentials.
 */
package oz.scheduler.run;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public final class MailAuthenticator extends Authenticator
{
	private PasswordAuthentication credentials;
	
	public MailAuthenticator(String UserName, String Password)
	{
		credentials = new PasswordAuthentication(UserName, Password);
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return credentials;
	}
}
