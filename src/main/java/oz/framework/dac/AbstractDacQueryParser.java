/*
 * Rewrites the SQL templates of a data module into parameterized statements and works out the
 * values to bind to them. parseParameters splits a query on the module's parameter flag. It writes
 * the column names of the DAC item's source or destination data in place of field references, and
 * writes "?" in place of each value reference while keeping that reference token, with the
 * rewritten SQL appended last. resolveDataArguments turns such tokens into OZDACData taken from
 * the item's arrays, from its extra argument, or from a set.field of the module through
 * toDataItem. loadDataModule reads a module from the repository, and the char-array helpers at the
 * end serve subclass code.
 */
package oz.framework.dac;

import com.ralreto.file.OZInvalidPasswordException;
import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import script.server.ScriptCompiler;
import oz.server.ResourceManagerException;
import oz.version.OZSERVERFRAMEWORKVER;

abstract public class AbstractDacQueryParser
{
	private static final OZLog logger =
		OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".dac" );
	
	/** extra argument reference */
	protected final String	extArgTag			= "ARG_EXT";
	/** source field reference */
	protected final String	sourceFieldTag	    = "ARG_SF";
	/** source value  reference */
	protected final String	sourceValueTag	    = "ARG_SV";
	/** destination field reference */
	protected final String	destFieldTag	    = "ARG_DF";
	/** destination value reference */
	protected final String	destValueTag	    = "ARG_DV";
	/** source value indexed by name reference */
	protected final String	sourceIndexedPrefix	= "ARG_S_";
	/** destination value indexed by name reference */
	protected final String	destIndexedPrefix   = "ARG_D_";
	
	/**
	 * Builds the repository path "/" + folder + "/" + dataModuleName, updates the session state
	 * before fetching, and parses the stream with the loader chosen for this session.
	 */
	public OZDataModule loadDataModule( Object session, String dataModuleName, String folder ) throws OZBindException, OZRepositoryException
	{
		try
		{
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			manager.getOZRepository().updateSesssionState( session, 2 );
			
			InputStream stream = manager.getItem( session, "/" + folder + "/" + dataModuleName );
			
			return DataModuleLoaderFactory.getLoader( session ).getDataModule( stream, false );
		}
		catch ( OZInvalidPasswordException ipex )
		{
			// Password failures keep their own error code and message, while a failure to get the
			// repository instance becomes a fixed repository error code.
			throw new OZRepositoryException( ipex.getErrorCode(), ipex.getMessage() );
		}
		catch ( ResourceManagerException ripex )
		{
			throw new OZRepositoryException( 10601000, "can't get repository instance." );
		}
	}

	/**
	 ** create final query with values and field names substituted.
	 
	 ** @param query sql query (ex. select * from test where #@ARG_SFN#=10) 
	 ** @exception OZBindException 
	 **/
	abstract public String bindQuery( OZDataModule dataModule, String query, OZDACItem dacItem ) throws OZBindException;

	/** 
	 ** create vector of parameters and query statement.
	 ** the query statement is the last element, with '?' in place of each value parameter.
	 **/
	public Vector parseParameters( OZDataModule dataModule, String query, OZDACItem dacItem ) throws OZBindException
	{
		// The flag is used as a single character: it is the tokenizer's delimiter, and the
		// substring offsets below assume one flag character before "@" and one closing character.
		String parameterFlag = dataModule.getParameterFlag();
		String keyPrefix = parameterFlag + "@";

		// pre decode
		query = ScriptCompiler.decodeScript( query );

		// With returnDelims set to true, each flag character comes back as its own token, so "a
		// #@ARG_SV1# b" yields "a ", "#", "@ARG_SV1", "#", " b".
		StringTokenizer token = new StringTokenizer( query, parameterFlag, true );

		OZDACData[] source = dacItem.m_source;
		OZDACData[] dest = dacItem.m_destination;
		String extArgument = dacItem.extArgument;

		// temp
		StringBuffer resultQuery = new StringBuffer();
		Vector argument = new Vector();

		String str, prevStr = "";
		while ( token.hasMoreTokens() )
		{
			str = token.nextToken();
			// A flag token opens a placeholder: the next token is its name and the one after is
			// taken as the closing mark, and the three are joined into mergeStr, for example
			// "#@ARG_SF1#".
			if ( str.startsWith( parameterFlag ) )
			{
				String mergeStr = str + token.nextToken();
				try
				{
					// If no token follows the name, the placeholder has no closing mark and the
					// parse stops with a bind exception.
					mergeStr += token.nextToken();
				}
				catch ( NoSuchElementException noSuchEx )
				{
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] Does not match the parameter mark." );
				}
				
				// References starting with "<flag>@" are DAC arguments, and any one containing
				// ARG_EXT anywhere is taken as the extra argument before the other tags are tried.
				if ( mergeStr.startsWith( keyPrefix ) )
				{
					if ( mergeStr.indexOf( extArgTag ) == -1 )
					{
						// Value references become "?" and the whole token is kept in argument, so
						// the value resolved later for it lines up with its "?".
						if ( mergeStr.startsWith( keyPrefix + "ARG_SV" ) )
						{
							if ( dacItem.type == 1 ) // delete
								throw PolicyExceptionFactory.createBindException( "[Query Parser Error] DELETE does not needs source values (#@" + sourceValueTag + "#)" ) ;

							// source
							resultQuery.append( "?" );
							argument.add( mergeStr );
						}
						else if ( mergeStr.startsWith( keyPrefix + sourceFieldTag ) )
						{
							if ( dacItem.type == 1 ) // delete
								throw PolicyExceptionFactory.createBindException( "[Query Parser Error] DELETE does not needs source fields (#@" + sourceFieldTag + "#)" ) ;

							// source field
							String sourceField = mergeStr.substring( sourceFieldTag.length() + 2 );
							// Cutting tag length plus two removes the flag, "@" and the tag, and
							// the last character is then cut: "#@ARG_SF2#" gives "2", which picks
							// source[1] because the numbers count from one.
							int index = parseFieldIndex( sourceField.substring( 0, sourceField.length() - 1 ) );
							if ( source.length - 1 < index -1 ) // source array is limited to use.
								throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of source fields(#@" + sourceFieldTag + "N#) is less than required." ) ;
							resultQuery.append( source[ index -1 ].getFieldName() ); // idx는 실제 번호의 1 작은 번호임
						}
						else if ( mergeStr.startsWith( keyPrefix + destValueTag ) )
						{
							resultQuery.append( "?" );
							argument.add( mergeStr );
						}
						else if ( mergeStr.startsWith( keyPrefix + destFieldTag ) )
						{
							// dest field
							String destField = mergeStr.substring( destFieldTag.length() + 2 );
							// Same numbering as the source field case: "#@ARG_DF1#" writes the
							// column name of dest[0] into the SQL text itself, not as a bind
							// value.
							int index = parseFieldIndex( destField.substring( 0, destField.length() - 1 ) );
							if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
								throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of destination fields(#@" + destFieldTag + "N#) is less than required." ) ;

							resultQuery.append( dest[ index -1 ].getFieldName() );
						}
						else if ( mergeStr.startsWith( keyPrefix + sourceIndexedPrefix ) )
						{
							// Named source references are refused for delete just like numbered
							// ones; the name is only matched against the source data when values
							// are resolved.
							if ( dacItem.type == 1 ) // delete
								throw PolicyExceptionFactory.createBindException( "[Query Parser Error] DELETE does not needs source values (#@" + sourceIndexedPrefix + "#)" ) ;

							// source
							resultQuery.append( "?" );
							argument.add( mergeStr );
						}
						else if ( mergeStr.startsWith( keyPrefix + destIndexedPrefix ) )
						{
							resultQuery.append( "?" );
							argument.add( mergeStr );
						}
					}
					else
					{
						// extra argument
						resultQuery.append( "?" );
						argument.add( mergeStr );
					}
				}
				else if ( mergeStr.startsWith( parameterFlag ) )
				{
					// param drops the opening and closing flag, so "#OZParam.user#" gives
					// "OZParam.user", and substring(8) skips "OZParam" plus one separator
					// character, giving "user".
					String param = mergeStr.substring( 1, mergeStr.length() - 1 );
					if ( param.startsWith( "OZParam" ) )	// Parameter 인 경우에
					{							
						String fieldName = param.substring( 8 );
						String dataValue = null;

						OZDataSet pset = dataModule.getParameterSet();
						OZField[] fields = pset.getDataFields();
						for ( int i = 0; i < fields.length; i++ )
						{
							if ( fields[ i ].getFieldName().equals( fieldName ) )
							{
								dataValue = fields[ i ].getStringFromSession();
								break;
							}
						}

						// The token is kept whole; when values are resolved it is split at its
						// first dot like any set.field, so its value is read from the set named
						// "OZParam".
						resultQuery.append( "?" );
						argument.add( mergeStr );
					}
					else // set.field of the current data module: bound later as a value
					{
						// Only the set is checked at this point; a missing field is reported when
						// values are resolved.
						int adx = param.indexOf( "." );
						if ( adx < 0 )
							throw PolicyExceptionFactory.createBindException( "[Query Parser Error] unknown parameter :" + param ) ;
							
						String setName = param.substring( 0, adx );
						String fieldName = param.substring( adx + 1 );
						OZDataSet currentSet = dataModule.getDataSet( setName );
						if ( currentSet == null )
							throw PolicyExceptionFactory.createBindException( "[Query Parser Error] Set[" + setName + "] has no value." ) ;
							
						resultQuery.append( "?" );
						argument.add( mergeStr );
					}
				}
			}
			else
			{
				// if exist single quote in left side after a parameter, remove it.
				if ( prevStr.length() > 0 && ( str.startsWith( "'" ) || str.startsWith( "\"" ) ) )
					str = str.substring( 1, str.length() );

				// if exist single quote in right side before a parameter, remove it.
				if ( token.hasMoreTokens() && ( str.endsWith( "'" ) || str.endsWith( "\"" ) ) )
					str = str.substring( 0, str.length() - 1 );

				// prevStr is empty only before the first token, so a leading quote is dropped from
				// every literal segment but the first and a trailing quote from every one but the
				// last: in "x='#@ARG_SV1#'" both quotes go, leaving "x=?".
				resultQuery.append( str );
			}
			// After a placeholder prevStr holds the opening flag token, which is enough because
			// only its emptiness is tested.
			prevStr = str;
		}
		
		// The SQL goes last, so callers take the final element as the statement and the elements
		// before it as the value tokens in "?" order.
		argument.add(resultQuery.toString()); // sql문
		return argument;
	}
	
	/**
	 ** create the object which has ( datatype, value ) list.
	 **/
	public OZDACData[] resolveDataArguments( String[] args, OZDACItem dacItem, OZDataModule dataModule ) throws OZBindException
	{
		// Each token is tested against the same prefixes parseParameters uses, in a fixed order,
		// and args[i] always fills result[i].
		String parameterFlag = dataModule.getParameterFlag();
		String keyPrefix = parameterFlag + "@";

		OZDACData[] source = dacItem.m_source;
		OZDACData[] dest = dacItem.m_destination;

		String str;
		OZDACData[] result = new OZDACData[ args.length ];
		for ( int i = 0 ; i < args.length ; i++ )
		{
			str = args[ i ];

			if ( str.startsWith( keyPrefix + this.sourceValueTag ) )
			{
				// source value
				String sourceValue = str.substring( this.sourceValueTag.length() + 2 );
				// "#@ARG_SV2#" gives "2" and so source[1]; a number that is not a number stops the
				// resolution through parseFieldIndex.
				int index = parseFieldIndex( sourceValue.substring( 0, sourceValue.length() - 1 ) );
				if ( source.length - 1 < index - 1 ) // source array is limited to use.
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of source values(#@" + this.sourceValueTag + "N#) is less than required." ) ;
					
				result[ i ] = source[ index - 1 ];
			}
			else if ( str.startsWith( keyPrefix + this.destValueTag ) )
			{
				// dest value
				String destValue = str.substring( this.destValueTag.length() + 2 );
				int index = parseFieldIndex( destValue.substring( 0, destValue.length() - 1 ) );
				if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of destination values(#@" + this.destValueTag + "N#) is less than required." ) ;

				result[ i ] = dest[ index - 1 ];
			}
			else if ( str.startsWith( keyPrefix + this.sourceIndexedPrefix ) )
			{
				if ( dacItem.type == 1 ) // delete
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] DELETE does not needs source values (#@" + this.sourceIndexedPrefix + "#)" ) ;

				// source value
				String sourceValue = str.substring( this.sourceIndexedPrefix.length() + 2 );
				// findFieldIndex returns a zero-based position that is used as is: "#@ARG_S_CODE#"
				// gives "CODE" and the first source entry whose field name is CODE.
				int index = findFieldIndex( sourceValue.substring( 0, sourceValue.length() - 1 ), source );
				if ( source.length - 1 < index - 1 ) // source array is limited to use.
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of source values(#@" + this.sourceValueTag + "N#) is less than required." ) ;
					
				result[ i ] = source[ index ];
			}
			else if ( str.startsWith( keyPrefix + this.destIndexedPrefix ) )
			{
				// dest value
				String destValue = str.substring( this.destIndexedPrefix.length() + 2 );
				// Named destination references work the same way against the destination array and
				// are allowed for every item type.
				int index = findFieldIndex( destValue.substring( 0, destValue.length() - 1 ), dest );
				if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] number of destination values(#@" + this.destValueTag + "N#) is less than required." ) ;

				result[ i ] = dest[ index ];
			}
			else if ( str.startsWith( keyPrefix ) && str.indexOf( this.extArgTag ) != -1 )
			{
				// extra argument
				result[ i ] = new OZDACData( this.extArgTag, java.sql.Types.VARCHAR, dacItem.extArgument == null, dacItem.extArgument );
			}
			else if ( str.startsWith( parameterFlag ) )
			{
				// "#SET.COL#" gives set "SET" and field "COL"; the split is at the first dot, so
				// everything after it is the field name.
				String param = str.substring( 1, str.length() - 1 );

				// 1. parse parameter(set.field)
				int adx = param.indexOf( "." );
				if ( adx < 0 )
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] unknown parameter :" + param ) ;
						
				// 2. find value from data model.
				String setName = param.substring( 0, adx );
				String fieldName = param.substring( adx + 1 );
				OZDataSet currentSet = dataModule.getDataSet( setName );
				if ( currentSet == null )
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] Set[" + setName + "] has no value." ) ;
					
				OZField currentField = currentSet.getField( fieldName );
				if ( currentField == null )
					throw PolicyExceptionFactory.createBindException( "[Query Parser Error] Field[" + fieldName + "] has no value." ) ;
					
				// The field's session value is copied into a new OZDACData typed by the field, as
				// built in toDataItem.
				result[ i ] = toDataItem( currentField );

				// 3. encoding(if record set get data from database, do it.)
				if ( currentSet.getDataStore() instanceof OZDBMS )
				{
					// When the set's data store is a DBMS whose decode and encode character sets
					// differ, the value is converted from the decode set to the encode set before
					// it is returned.
					try
					{
						// 3. encoding ( if need )
						OZDBMS fds = (OZDBMS) currentSet.getDataStore();
						String from = fds.getDecodeSet();
						String to   = fds.getEncodeSet();
						if ( !from.equals( to ) )
						{
							result[ i ].encoding( from, to );
						}
					}
					catch ( UnsupportedEncodingException uncodingEx )
					{
							
					}
				}
			}
			else
			{
				// A token that matches none of the forms stops the whole resolution with a bind
				// exception.
				throw PolicyExceptionFactory.createBindException( "[Query Parser Error] unknown name :" + str ) ;
			}
		}
		return result;
	}
	
	//--Tool ---------------------------------------------------------------

	protected int parseFieldIndex( String fieldSequence ) throws OZBindException
	{
		try
		{
			// Turns the number in a numbered reference into an int; any text that is not a plain
			// integer becomes a bind exception instead of a NumberFormatException.
			return Integer.parseInt( fieldSequence );
		}
		catch ( Exception ex )
		{
			throw PolicyExceptionFactory.createBindException( "no identical field name for '" + fieldSequence + "'" );
		}
	}

	/**
	 * find the data whose field name matches
	 * @return the field index.
	 */
	protected int findFieldIndex( String fieldName, OZDACData[] dataList ) throws OZBindException
	{
		// Linear scan that returns the first match, so duplicate names resolve to the lowest
		// index; when nothing matches, a bind exception is thrown.
		for ( int i = 0; i < dataList.length; i++ )
		{
			if ( dataList[ i ].getFieldName().equals( fieldName ) )
				return i;
		}
		throw PolicyExceptionFactory.createBindException( "no identical field name for '" + fieldName + "'" );
	}

	/**
	 * convert a field and its session value to DAC data.
	 * @param field OZField
	 * @return object that have arguemnt values
	 */
	private OZDACData toDataItem( OZField field ) throws OZBindException
	{
		// Name, type and null flag are always copied; data is set only for non-null fields, so a
		// null field carries no data at all.
		OZDACData result = new OZDACData();
		result.setFieldName( field.getFieldName() );
		result.setFieldType( field.getFieldType() );
		result.setIsNull( field.isNull() );

		if ( !field.isNull() )
		{
			// The JDBC type code picks the session getter and the boxed type: REAL becomes Float,
			// FLOAT and DOUBLE both become Double, and DECIMAL and NUMERIC go through the
			// BigDecimal string constructor, which keeps the exact digits but throws
			// NumberFormatException on non-numeric text.
			switch ( field.getFieldType() )
			{
				case java.sql.Types.BIT :
					result.setFieldData( new Boolean( field.getBooleanFromSession() ) );
					break;
				case java.sql.Types.TINYINT :
					result.setFieldData( new Byte( field.getByteFromSession() ) );
					break;
				case java.sql.Types.SMALLINT :
					result.setFieldData( new Short( field.getShortFromSession() ) );
					break;
				case java.sql.Types.INTEGER :
					result.setFieldData( new Integer( field.getIntFromSession() ) );
					break;
				case java.sql.Types.BIGINT :
					result.setFieldData( new Long( field.getLongFromSession() ) );
					break;
				case java.sql.Types.DECIMAL :
				case java.sql.Types.NUMERIC :
					result.setFieldData( new BigDecimal( field.getStringFromSession() ) );
					break;
				case java.sql.Types.REAL :
					result.setFieldData( new Float( field.getFloatFromSession() ) );
					break;
				case java.sql.Types.FLOAT :
					result.setFieldData( new Double( field.getDoubleFromSession() ) );
					break;
				case java.sql.Types.DOUBLE :
					result.setFieldData( new Double( field.getDoubleFromSession() ) );
					break;
				case java.sql.Types.DATE :
					result.setFieldData( field.getDateFromSession() );
					break;
				case java.sql.Types.TIME :
					result.setFieldData( field.getTimeFromSession() );
					break;
				case java.sql.Types.TIMESTAMP :
					result.setFieldData( field.getTimestampFromSession() );
					break;
				case java.sql.Types.BLOB :
				case java.sql.Types.CLOB :
				case java.sql.Types.LONGVARBINARY :
				case java.sql.Types.BINARY :
				case java.sql.Types.VARBINARY :
					// Binary and large-object types get null data even though their null flag was
					// set to false.
					result.setFieldData( null ); // binary and large objects
					break;
				default:
					// Any other type code, such as VARCHAR or CHAR, is passed on as the session
					// string.
					result.setFieldData( field.getStringFromSession() );
					break;
			}
		}
		return result;
	}

	/**
	 * 
	 * <b>fromToken</b>를 <b>toToken</b>로 바꿈. 
	 */
	protected String replaceToken( String str, String fromToken, String toToken )
	{
		// Replaces every non-overlapping match from left to right: replaceToken("a##b##", "##",
		// "?") finds positions 1 and 4 and gives "a?b?", and text without a match comes back
		// unchanged.
		char[] strChar = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		char[] fromStrChar = fromToken.toCharArray();
		int fidx = 0;
		int prevIdx = 0;
		while ( ( fidx = indexOfChars( strChar, fromStrChar, prevIdx ) ) >= 0 )
		{
			sb.append( new String( strChar, prevIdx, fidx - prevIdx ) );
			sb.append( toToken );
			prevIdx = fidx + fromStrChar.length;
		}
		if ( fidx < 0 ) // if not 
		{
			fidx = 0;
		}
		// Appends whatever follows the last match, which is the whole string when nothing matched.
		sb.append( new String( strChar, prevIdx, strChar.length - prevIdx ) );
		return new String( sb.toString() );
	}

	/**
	 ** check whether the characters at both indexes are a matching quote pair.
	 ** used to replace a quoted null value by a real null. ( '#@ARG_SV1#'  -> null ) 
	 **/
	protected boolean isQuotedPair( char[] strChar, int prevQuoteIndex, int rearQuoteIndex )
	{
		// True only when both positions hold the same kind of quote: in "'x'" positions 0 and 2
		// give true, a single quote paired with a double quote gives false, and an index past the
		// end gives false.
		boolean result = false;
		if ( prevQuoteIndex < strChar.length && rearQuoteIndex < strChar.length )
		{
			if ( ( strChar[prevQuoteIndex] == '\'' && strChar[rearQuoteIndex] == '\'' ) 
				|| ( strChar[prevQuoteIndex] == '"' && strChar[rearQuoteIndex] == '"' ) )
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 ** return char array index.
	 ** token can have length more than 1.
	 **/
	protected int indexOfChars( char[] strChar, char[] findChars, int prevIdx )
	{
		// Plain search that moves the start one character after each mismatch: for "abcab", "ab"
		// and start 1 it tries 1 and 2 and returns 3; it returns -1 once fewer characters remain
		// than the token's length.
		int fidx = -1;
		while ( prevIdx <= strChar.length - findChars.length )
		{
			int i;
			for ( i = 0; i < findChars.length; ++i )
			{
				if ( strChar[i + prevIdx] != findChars[i] )
				{
					prevIdx += 1;
					break;
				}
			}
			if ( i == findChars.length )
			{
				fidx = prevIdx;
				break;
			}
		}
		return fidx;
	}

}
