/*
 * Runs one SQL statement on a DBMS connection, where the SQL text comes from XML character
 * callbacks. Text is buffered by addChars and trimmed into query by completeText. setParent binds
 * the owning OZDBMS, which every later call needs, and setAttr sets whether the text is a script.
 * When it is, init compiles and evaluates it once and execute uses its result string; otherwise
 * execute substitutes parameters through _ParamterHandler. execute then opens a statement, runs
 * the SQL and always closes the statement.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Statement;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * OZPreQuery에 의해 실행되는  Qeury 명령어를 관리하는 클래스
 */
public class OZPreQuery extends OZAbstractComponent implements OZTextable {
	/**
	 * Collects text across any number of addChars calls; query only changes when completeText
	 * runs.
	 */
	private StringBuffer queryText = new StringBuffer();
	private String query;

	/**
	 * Set only by setParent; getDataModule and execute dereference it, so setParent must come
	 * first.
	 */
	private OZDBMS dbms;
	private java.sql.Statement statement;

	// Scripting
	private boolean scripted = false;
	private ScriptCompiler script = null;

	public void init() throws OZBindException {
		// scripted is set by setAttr, so setAttr has to run before init for scripting to take
		// effect.
		if (scripted) {
			try {
				script = new ScriptCompiler(getDataModule(), null, getName(), query);
				script.parse();
				script.evaluate();
			} catch (Throwable e) {
				String Message = "[Script : " + query + "] Error in compiling this script.";
				cat.error(oz.Helper.msg(10101008, getDataModule().getODIFilename(), getName(), Message), e);
				throw PolicyExceptionFactory.createBindException(10101008, getName(), Message, e);
			}
		}
	}
	/**
	 * Pre-Query 이름을 반환한다.
	 *
	 * @return String - Pre-Query name, 'Pre-Query'
	 */
	public final String getName() {
		return "Pre-Query";
	}

	/**
	 * 정의된 Pre-Query 명령어를 실행한다.
	 *
	 * @throws	OZBindException - 명령어 실행시 에러가 발생하면 예외를 발생한다.
	 * @see 	java.sql.Statement#execute(java.lang.String)
	 */
	public final void execute() throws OZBindException {
		// Declared outside the try so the SQL error message can include it; it stays null if the
		// failure happens before the SQL is built.
		String locQuery = null;		
		try {
			statement = dbms.getDBConnection().createStatement();
			// A timeout of zero or less leaves the driver's default in place.
			if (dbms.getQueryTimeout() > 0)
				statement.setQueryTimeout(dbms.getQueryTimeout());
			
			if (scripted) {
				locQuery = script.getResultString();
			} else {
				_ParamterHandler paramHandler = new _ParamterHandler(getName());
				paramHandler.setup(dbms.getDataModule(), query);
				locQuery = paramHandler.getParsedString();
			}
			if (cat.isDebugEnabled())
				cat.debug(
					"<"
						+ getDataModule().getODIFilename()
						+ " Set Name : "
						+ getName()
						+ "> "
						+ "Query to run :"
						+ locQuery);
			// The SQL goes through the DBMS's stringToStore before it reaches the driver.
			statement.execute(dbms.stringToStore(locQuery));
		} catch (SQLException e) {
			String Message = "[Code : "+e.getErrorCode()+"] SQL : "+locQuery+"] Fail to execute this query :" + e.getMessage();
			cat.error(oz.Helper.msg(10102007, getDataModule().getODIFilename(), getName(), Message), e);
			
			// The error is swallowed only when the module is not in QD execution and the DBMS
			// ignores query errors; finally still closes the statement.
			if(!getDataModule().getIsQDExecute() && dbms.getIgnoreQueryError()==true)
				return;
			else
				throw PolicyExceptionFactory.createBindException(10102007, getName(), Message, e);
		} finally {
			closeStatement();
		}
	}

	/**
	 * Close failures are only logged, so they never replace the result or exception of execute.
	 */
	private final void closeStatement() {
		try {
			if (statement != null) {
				statement.close();
			} else {
				cat.warn("<" + getName() + "> " + "Statement is null.");
			}
		} catch (SQLException e) {
			cat.warn("<" + getName() + "> " + "Error in close statement.", e);
		}
	}

	public final OZDataModule getDataModule() {
		return dbms.getDataModule();
	}

	/* 
	 * @see OZTextable#addChars(char[], int, int)
	 */
	public final void addChars(char[] ch, int start, int length) {
		queryText.append(ch, start, length);
	}

	/* 누적된 텍스트의 앞뒤 공백을 제거하여 쿼리로 설정한다. */
	public final void completeText() {
		setQuery(new String(queryText).trim());
	}

	public final void setQuery(String query) {
		this.query = query;
	}

	/**
	 * OZPreQuery를 소유하는 OZDBMS를 설정한다.
	 *
	 * @param node 	DBMS
	 * @see 	OZComponent#setParent(OZComponent)
	 */
	public final void setParent(OZComponent node) {
		// The parent must be an OZDBMS, otherwise the cast throws; the parent also records this
		// object in its pre-query list.
		dbms = (OZDBMS) node;
		dbms.addPreQuery(this);
	}

	public void _write(PrintStream out) {
		out.print("  <OZPreQuery> " + "[NAME:" + getName() + "]");
		out.println(" [Query:" + query + "");
	}

	public String GetText() {
		return queryText.toString();
	}

	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		String strValue = attr.getValue("SCRIPT");
		// A missing SCRIPT attribute, or any value other than "true" in any letter case, leaves
		// scripting off.
		this.scripted = (strValue == null ? false : strValue.equalsIgnoreCase("true"));
	}
}
