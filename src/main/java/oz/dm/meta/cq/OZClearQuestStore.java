/*
 * Keeps one ClearQuest session per data store for the data sets that use it. setAttr reads the
 * schema, database and credentials, and init checks the license flags and logs on with them.
 * getSession then serves the session to OZClearQuestDataSet, and free logs off. setAttr therefore
 * has to run before init.
 */
package oz.dm.meta.cq;

import com.bravoria.clearquest.cqjni.CQClearQuest;
import com.bravoria.clearquest.cqjni.CQException;
import com.bravoria.clearquest.cqjni.CQSession;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.meta.OZAbstractDataStore;
import oz.framework.db.Auth;
import oz.framework.policy.PolicyExceptionFactory;
import oz.server.LicenseChecker;
import oz.server.OZServer;

public class OZClearQuestStore extends OZAbstractDataStore {

	private String schema;

	private String database;

	private String userName;

	private String password;

	private CQSession session;

	/**
	 * Returns null until init has created the session.
	 */
	protected CQSession getSession() {

		return this.session;

	}

	/**
	 * Does nothing if init never created a session. A failed log-off is logged rather than thrown.
	 */
	public void free() {

		if (null == this.session) {

			return;

		}

		CQClearQuest clear = new CQClearQuest();

		try {

			clear.SessionLogoff(this.session, 0L);

			if (cat.isDebugEnabled()) {

				cat.debug("Success to sign off ClearQuest system. ");

			}

		} catch (CQException exception) {

			cat.error("Error signing off ClearQuest system. ", exception);

		}

	}

	public void init() throws OZBindException {
		// Throws before any logon unless the server runs bare standalone or the license check uses
		// the web service.
		if (!OZServer.isBareStandAlone && !LicenseChecker.useWebService) {
			throw PolicyExceptionFactory.createBindException(
					13001004, this.getName(), "ClearQuest License fail.");
		}
		// The session is assigned before logging on, so after a failed logon getSession returns a
		// session that is not logged on.
		this.session = new CQSession();

		try {

			this.session.UserLogon(this.userName, this.password, this.database,
					this.schema);

			if (cat.isDebugEnabled()) {

				cat.debug("Success to logon to the ClearQuest system. "
						+ this.schema + "/" + this.database + "/"
						+ this.userName);

			}

		} catch (CQException exception) {

			String errorMassage = "Failed to log on to the ClearQuest system; "
					+ exception.getLocalizedMessage();

			cat.error(errorMassage);

			throw PolicyExceptionFactory.createBindException(10102003, this.getName(),
					errorMassage, exception);

		}

	}

	public void setAttr(AttributeList attributes) {

		super.setAttr(attributes);

		this.schema = attributes.getValue("SCHEMA");
		this.database = attributes.getValue("DATABASE");
		this.userName = attributes.getValue("USERNAME");
		this.password = attributes.getValue("PASSWORD");

		// When the password contains the marker, only the text after it is passed to Auth.decode.
		// indexOf plus 10, the marker's length, skips the marker itself.
		if (this.password.indexOf("encripted_") >= 0) {
			this.password = Auth.decode(this.password.substring(this.password
					.indexOf("encripted_") + 10));
		}
	}

}
