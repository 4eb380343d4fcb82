/*
 * Turns a query template that holds references such as #dataset.field# into either literal SQL or
 * a PreparedStatement with bound values, reading each referenced field from a data set of an
 * OZDataModule. setup must be called first: it stores the module, takes the start delimiter from
 * the module's parameter flag and parses the template into parseResults, which every other method
 * reads. getParsedString writes each field's session string inline. getPrepareQuery replaces each
 * reference with ?, removes the quotes and % wildcards next to it and records those wildcards on
 * the ParseResult objects. It must therefore run before setPrepareValue, which binds the values in
 * the same order and adds the wildcards back.
 */
package oz.dm.meta.param;

import com.ralreto.log4oz.OZLog;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.uds.ResultSetMetaSkeleton;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Resolves dynamic parameters of a query from the fields of the data sets in a data module.
 */
@SuppressWarnings("rawtypes")
public  class _ParamterHandler
{
	private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.Dynamic-Parameter");
	
	/**
	 * Passed to ParameterParser as the function delimiter, so '#ds.f#' refers to field f of data
	 * set ds.
	 */
	public static final String FIELDNAME_DELIMETER = ".";
	
	/**
	 * getField drops everything from the first comma of a field name onward: 'f,x' looks up 'f'.
	 */
	public static final String DEFAULT_DELIMETER = ",";
	
	private OZDataModule dataModule;
	/**
	 * Filled by setup and null until then; every other method reads it.
	 */
	private ParseResult[] parseResults;
	private String moduleName;
	private String startDelimiter;
	private String sourceString;

	/**
	 * Constructor
	 * 
	 * @param	moduleName	name reported in error messages
	 */
	public _ParamterHandler(String moduleName)
	{
		this.moduleName = moduleName;
	}
	
	/**
	 *	Setup parameter-handler to use. First call this, then use other methods
	 *
	 * @param	dataModule	OZDataModule, also supplies the parameter flag
	 * @param	source	parameterized source string. ex) where id=#login.number#
	 *
	 * @exception	oz.dm.OZBindException	Can't parse parameter
	 */
	public void setup(OZDataModule dataModule, String source) throws OZBindException 
	{
		this.dataModule = dataModule;

		// The start delimiter is the data module's setting, not a fixed '#'.
		startDelimiter = dataModule.getParameterFlag();

		// dataModule must be assigned before this call because logging a parse error reads its ODI
		// file name.
		parseParameters(source);
	}

	/**
	 *	Get parameter-parsed query string
	 *
	 * @return	parsed string
	 *
	 * @exception	oz.dm.OZBindException		Failed to parse parameter 
	 */
	public String getParsedString() throws OZBindException
	{
		// Writes values inline as plain text, with no quoting, through getField, so a missing,
		// unbound, non-parameterable or null field stops with a bind exception.
		// 'id=#login.number#' with number 7 becomes 'id=7'.
		String result = "";

		for(int i = 0; i < parseResults.length; i++)
		{
			ParseResult pr = parseResults[i];

			switch(pr.getKind())
			{
			case ParseResult.CONST:
				result += pr.getConst();
				break;
			case ParseResult.FUNCTION:
				result += getField( pr.getFunctionName(), pr.getFunctionArgument() ).getStringFromSession();
				break;
			}
		}

		return result;
	}

	/**
	 *	Get parameter-parsed query string for PreparedStatement process
	 *
	 * @return	parsed string
	 */
	public String getPrepareQuery()
	{
		// Builds the query with one ? per reference and changes the ParseResults to remember the
		// wildcards it removed. For the constants "name like '%" and "%' and x=1" around one
		// reference, the '% before it is cut and the prev marker set, ? is appended, then
		// trimLeadingQuote cuts the leading %' after it and sets the next marker, giving "name
		// like ? and x=1".
		StringBuffer result = new StringBuffer();

		String tempStr = "";

		int l;

		for(int i = 0; i < parseResults.length; i++)
		{
			l = result.length();

			ParseResult pr = parseResults[i];

			switch(pr.getKind())
			{
				case ParseResult.CONST:
					// A trailing ? normally comes from the reference just before, at i-1; l is 0
					// when i is 0, so that index is never -1. A constant that ends in ? also takes
					// this path.
					if ( l > 0 && result.charAt(l - 1) == '?')
					{
						result.append(trimLeadingQuote(pr.getConst(), parseResults[i - 1] ) );
					}
					else
					{
						result.append(pr.getConst());
					}
					break;

				case ParseResult.FUNCTION:
					tempStr = result.toString();

					// "'%" is tested before "%" so that the quote goes along with the wildcard; a
					// bare trailing quote, as in "id='", is simply removed.
					if ( l > 0 && tempStr.endsWith("'%"))
					{
						pr.setPrevCharPercent("%");

						result.delete(l - 2, l);
					}
					else if ( l > 0 && tempStr.endsWith("%"))
					{
						pr.setPrevCharPercent("%");

						result.deleteCharAt(l - 1);
					}
					else if ( l > 0 && result.charAt(l - 1) == '\'')
					{
						result.deleteCharAt(l - 1);
					}

					result.append("?");
					break;
			}

		}

		return result.toString();
	}

	/**
	 *	trim leading ' ; a leading %' marks a trailing % on the previous parameter
	 */
	private String trimLeadingQuote(String s, ParseResult prevParseResult )
	{
		// "%'" is checked first so that both characters are removed and the wildcard is moved onto
		// the previous result; otherwise only one leading quote is dropped.
		if ( s.startsWith("%'"))
		{
			prevParseResult.setNextCahrPercent("%");
			s = s.substring( 2, s.length() );
		}
		else if ( s.startsWith("'"))
		{
			s = s.substring( 1, s.length() );
		}

		return s;
	}
	
	/**
	 *	Bind parameter values to the PreparedStatement.
	 *	Values in fieldValueHash, keyed by the 1-based parameter index, take precedence over field values.
	 *
	 * @return	bound values
	 */
	public Vector setPrepareValue(PreparedStatement _pstmt, Hashtable fieldValueHash) throws SQLException, OZBindException 
	{
		// Walks the results in the same order as getPrepareQuery, so preparedIndex, counting from
		// 1, matches the position of each ?. The returned Vector gets one value for each
		// reference.
		Vector parameters = new Vector();

		String tempStr = "";
		int preparedIndex = 0;	
		
		for(int i = 0; i < parseResults.length; i++)
		{
			ParseResult pr = parseResults[i];

			if( pr.getKind() == ParseResult.FUNCTION )
			{
				preparedIndex++;

				// Override values are keyed by the index written as a decimal string, such as "1"
				// for the first ?, and must be Strings.
				tempStr = (String)fieldValueHash.get(preparedIndex+"");

				if( tempStr != null )
				{
					// When the data set is stored in an OZDBMS, the value is re-encoded with its
					// decode and encode sets; any exception here is ignored and the value is used
					// unconverted.
					try {
						OZDataSet ds = dataModule.getDataSet(pr.getFunctionName());

						if( ds.getDataStore() instanceof OZDBMS ) {
							OZDBMS dbms = (OZDBMS)ds.getDataStore();

							tempStr = StringUtil.convertEncoding(tempStr, dbms.getDecodeSet(), dbms.getEncodeSet());
						}
					} catch(Exception ex) {

					}
					
					// The wildcards recorded by getPrepareQuery are put back, so 'abc' with both
					// markers becomes '%abc%'. One quote at each end is then stripped for binding,
					// while the returned list keeps the unstripped value.
					tempStr = pr.getPrevCharPercent() + tempStr + pr.getNextCharPercent();
					
					_pstmt.setString(preparedIndex, this.stripQuotes(tempStr));
					
					parameters.add(tempStr);
				}
				else
				{
					OZField f = getField(pr.getFunctionName(), pr.getFunctionArgument());

					// Types 1 and 12 are java.sql.Types CHAR and VARCHAR. A field of any other
					// type next to a wildcard is bound as text, so an INTEGER 42 with a leading
					// marker binds '%42'.
					if( f.getFieldType() != 1 && f.getFieldType() != 12 && ( !StringUtil.isEmpty(pr.getPrevCharPercent()) || !StringUtil.isEmpty(pr.getNextCharPercent()) ) )
					{
						tempStr = pr.getPrevCharPercent() + f.getStringFromSession() + pr.getNextCharPercent();
						
						if( null != parameters ) {
							parameters.add(tempStr);
						}
						
						_pstmt.setString(preparedIndex, tempStr);
					}
					else
					{
						Object parameter = null;
						
						try {
							// Binds with the setter that matches the JDBC type; a type not listed
							// binds nothing here and adds null to the returned list.
							switch( f.getFieldType() )
							{
								case Types.INTEGER:
									parameter = new Integer(f.getIntFromSession());
									_pstmt.setInt(preparedIndex, ((Integer)parameter).intValue() );
									break;
									
								case Types.BIGINT:
									parameter = new Long(f.getLongFromSession());
									_pstmt.setLong(preparedIndex, ((Long)parameter).longValue() );
									break;
									
								case Types.DECIMAL:
								case Types.NUMERIC:
									parameter = f.getStringFromSession();
									_pstmt.setString(preparedIndex, (String)parameter);
									break;
									
								case Types.CHAR:
								case Types.VARCHAR:
								{
									// Character fields get the same encoding conversion, wildcard
									// wrapping and quote stripping as override values.
									String value = f.getStringFromSession();
									
									try {
										OZDataSet ds = dataModule.getDataSet(pr.getFunctionName());

										if( ds.getDataStore() instanceof OZDBMS ) {
											OZDBMS dbms = (OZDBMS)ds.getDataStore();

											value = StringUtil.convertEncoding(value, dbms.getDecodeSet(), dbms.getEncodeSet());
										}
									} catch(Exception ex) {

									}
									
									value = pr.getPrevCharPercent() + value + pr.getNextCharPercent();
									_pstmt.setString(preparedIndex, this.stripQuotes(value));
									parameter = value;
									break;
								}
									
								case Types.FLOAT:
								case Types.REAL:
									parameter = new Float(f.getFloatFromSession());
									_pstmt.setFloat(preparedIndex, ((Float)parameter).floatValue() );
									break;
									
								case Types.DOUBLE:
									parameter = new Double(f.getDoubleFromSession());
									_pstmt.setDouble(preparedIndex, ((Double)parameter).doubleValue() );
									break;
									
								case Types.DATE:
									parameter = f.getDateFromSession();
									_pstmt.setDate(preparedIndex, (Date)parameter );
									break;
									
								case Types.TIME:
									parameter = f.getTimeFromSession();
									_pstmt.setTime(preparedIndex, (Time)parameter );
									break;
									
								case Types.TIMESTAMP:
									parameter = f.getTimestampFromSession();
									_pstmt.setTimestamp(preparedIndex, (Timestamp)parameter );
									break;
									
								case Types.BIT:
									parameter = new Boolean(f.getBooleanFromSession());
									_pstmt.setBoolean(preparedIndex, ((Boolean)parameter).booleanValue() );
									break;
									
								case Types.SMALLINT:
								case Types.TINYINT:
									parameter = new Short(f.getShortFromSession());
									_pstmt.setShort(preparedIndex, ((Short)parameter).shortValue() );
									break;
									
								default:
									break;
							}
						} catch(Exception ex) {
							// Any exception from the typed getters or setters falls back to
							// binding the field's session string.
							parameter = f.getStringFromSession();
							_pstmt.setString(preparedIndex, (String)parameter);
						}
						parameters.add(parameter);
					}
				}
			}
		}
		return parameters;
	}
	
	/**
	 * Removes at most one quote character, single or double, from each end, checking each end on
	 * its own; a lone ' becomes the empty string.
	 */
	private String stripQuotes(String source) {
		if ( source.startsWith("'") || source.startsWith("\"") ) source = source.substring(1, source.length());
		if ( source.endsWith("'") || source.endsWith("\"") ) source = source.substring(0, source.length() - 1);
		return source;
	}

	/**
	 *	Get OZField from data-module using "DatasetName" , "FieldName"
	 *
	 * @param	dataSetName		DataSet name
	 * @param	fieldName		field name
	 *
	 * @return	OZField found
	 *
	 * @exception	oz.dm.OZBindException	Invalid name, field-state, field-type 
	 */
	private OZField getField(String dataSetName, String fieldName)
		throws OZBindException
	{
		// The checks run in this order: the data set exists, its state is not 0 (not bound yet),
		// the field exists, the field is parameterable, and the field is not null. Each failure is
		// logged and thrown with its own code.
		OZDataSet ds = dataModule.getDataSet(dataSetName);

		if (ds == null) 
		{
			String msg = "[DataSet Name : " + dataSetName + "] Can't find this dataset.";
			logger.error(Helper.msg(10130001, dataModule.getODIFilename(), moduleName, msg));
			throw PolicyExceptionFactory.createBindException(10130001, moduleName, msg);
		}
		else
		{
			if (ds.getState() == 0)
			{
				String msg = "[DataSet Name : " + dataSetName + "] This dataset is not bound yet. So fields of this set can't be used as parameter";
				logger.error(Helper.msg(10130002, dataModule.getODIFilename(), moduleName, msg));
				throw PolicyExceptionFactory.createBindException(10130002, moduleName, msg);
			}
		}

		int e = fieldName.indexOf( DEFAULT_DELIMETER );

		if( e >= 0 ) {
			fieldName = fieldName.substring(0, e);
		}

		OZField f = ds.getField(fieldName);

		if( f == null) 
		{
			String temp = dataSetName + FIELDNAME_DELIMETER + fieldName;
			String msg = "[Field Name : " + temp + "] Can't find this field.";
			logger.error(Helper.msg(10130003, dataModule.getODIFilename(), moduleName, msg));
			throw PolicyExceptionFactory.createBindException(10130003, moduleName, msg);
		}
		else if( !f.isParametable() ) 
		{
			String temp = dataSetName + FIELDNAME_DELIMETER + fieldName;
			String msg	= "[Field Name : " + temp + "] [Type : " + ResultSetMetaSkeleton.typeName( f.getFieldType() ) + "] This type field can't be used as parameter.";
			logger.error(Helper.msg(10130004, dataModule.getODIFilename(), moduleName, msg));
			throw PolicyExceptionFactory.createBindException(10130004, moduleName, msg);
		} 
		else if( f.isNull() ) 
		{
			String temp = dataSetName + FIELDNAME_DELIMETER + fieldName;
			String msg = "[Field Name : " + temp + "] This field has null value. Null can't be used as parameter.";
			logger.error(Helper.msg(10130005, dataModule.getODIFilename(), moduleName, msg));
			throw PolicyExceptionFactory.createBindException(10130005, moduleName, msg);
		}

		return f;
	}

	private void parseParameters(String source) throws OZBindException 
	{
		sourceString = source;

		// A new parser is made on each call; the IllegalArgumentException it throws for a null
		// flag, or for a flag equal to '.', is unchecked and not caught below.
		ParameterParser p = new ParameterParser(startDelimiter, FIELDNAME_DELIMETER);

		try 
		{
			parseResults = p.parse(source);
		} 
		catch(ParameterParserException pe) 
		{
			// A parse error becomes a bind exception whose message holds the column, both tokens
			// and the parser's own message.
			String msg = "[Col : " + pe.getColumn() + "; Current Token : " + pe.getCurrentToken() + "; Previous Token : " + pe.getOldToken() + "; Msg : " + pe.getMessage() + "] Invalid syntax parameter.";
			logger.error(Helper.msg(10101004, dataModule.getODIFilename(), moduleName, msg), pe);
			throw PolicyExceptionFactory.createBindException(10101004, moduleName, msg, pe);
		}
	}
}
