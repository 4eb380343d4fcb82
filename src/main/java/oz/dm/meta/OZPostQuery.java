/*
 * Holds one SQL statement, taken from the element body, that registers itself with an OZDBMS store
 * through addPostQuery; it can optionally be produced by a server script. setParent must come
 * first, because getDataModule goes through the store. init then compiles the script when SCRIPT
 * is true, and execute builds the final string and runs it on a fresh statement.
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

public class OZPostQuery extends OZAbstractComponent implements OZTextable {

	private StringBuffer textBuffer = new StringBuffer();
	private String query;
	private OZDBMS dbms;
	private Statement statement;
	private boolean script = false;
	private ScriptCompiler compiledScript = null;
	
	public OZPostQuery() {}
	
	public void init() throws OZBindException {
		if (script) {
			try {
				// Parsing and evaluation happen once here, and execute only reads the result
				// string, so a script error surfaces at init as a bind exception.
				compiledScript = new ScriptCompiler(getDataModule(), null, getName(), query);
				compiledScript.parse();
				compiledScript.evaluate();
			} catch (Throwable t) {
				String msg = "[Script : " + query + "] Error in compiling this script.";
				cat.error(Helper.msg(10101008,getDataModule().getODIFilename(),getName(),msg), t);
				throw PolicyExceptionFactory.createBindException(10101008, getName(), msg, t);
			}
		}
	}

	public final String getName() {
		return "Post-Query";
	}

	public final void execute() throws OZBindException {
		String q_str = null;
		try {
			statement = dbms.getDBConnection().createStatement(); 
	    // A timeout is applied only when the store's value is positive; 0 leaves the driver
	    // default.
	    if (dbms.getQueryTimeout() > 0) statement.setQueryTimeout(dbms.getQueryTimeout()); 
			if (script) {
				q_str = compiledScript.getResultString();
			} else {
				// Without a script, the raw query is passed through _ParamterHandler with the
				// store's data module, and its parsed string is what runs.
				_ParamterHandler vhandler = new _ParamterHandler(getName());
				vhandler.setup(dbms.getDataModule(), query);
				q_str = vhandler.getParsedString();
			}
			if (cat.isDebugEnabled()) cat.debug("<" + getDataModule().getODIFilename() + " Set Name : "+getName()+"> Query to run :" + q_str);
			statement.execute(dbms.stringToStore(q_str));
		} catch (SQLException se) {
			String msg = "[Code : " + se.getErrorCode() + "] SQL : "+q_str+"] Fail to execute this query :" + se.getMessage();
			cat.error(Helper.msg(10102007,getDataModule().getODIFilename(),getName(),msg), se);
			// The error is swallowed only when the store ignores query errors and getIsQDExecute()
			// is false. The statement is still closed by finally either way.
			if (!getDataModule().getIsQDExecute() && dbms.getIgnoreQueryError()) return;
			else throw PolicyExceptionFactory.createBindException(10102007, getName(), msg, se);
		} finally {
			closeStatement();
		}
	}

  private void closeStatement() {
		try {
			if (statement != null) statement.close();
		} catch (SQLException e) {
			cat.warn("<" + getName() + "> Error in close statement.", e);
		}
	}

	public final OZDataModule getDataModule() {
		return dbms.getDataModule();
	}

	public final void addChars(char ch[],int start, int end) {
		// StringBuffer.append takes the third argument as a character count. Text from successive
		// calls accumulates until completeText trims it into the query.
		textBuffer.append(ch, start, end);
	}

	public final void completeText() {
		setQuery(new String(textBuffer).trim());
	}

	public final void setQuery( String q ) {
		query = q;
	}
	
	public final void setParent( OZComponent parent) {
		// Throws ClassCastException unless the parent is an OZDBMS.
		dbms = (OZDBMS)parent;
		dbms.addPostQuery(this);
	}

	/**
	 *  _debugWrite : debug용 클라스 내용 시리얼라이즈
	 */
	public void _write(PrintStream out) {
		out.print("  <OZPreQuery> [NAME:"+getName()+"]");
		out.println(" [Query:"+query+"");
	}

	public String GetText() {
	  return textBuffer.toString();
	}
	
	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		String scstr = attr.getValue("SCRIPT");
		script = scstr == null ? false : scstr.equalsIgnoreCase("true");
	}
	
}
