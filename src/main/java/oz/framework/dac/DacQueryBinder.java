/*
 * Binds the placeholder tokens in a data-access query string to concrete text and returns the
 * rewritten query. bindQuery decodes the query, collects every flag-delimited token, then rewrites
 * the query once per token. Keyed tokens (flag plus '@') take source or destination values or
 * field names from the OZDACItem, or its extra argument. Plain tokens take the session value of a
 * parameter-set field or of a named data set's field. Each replacement works on the query left by
 * the previous one, and failures surface as OZBindException built by PolicyExceptionFactory.
 */
package oz.framework.dac;

import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * The tags, extArgTag, parseFieldIndex, findFieldIndex, replaceToken, indexOfChars and
 * isQuotedPair are not defined here and come from AbstractDacQueryParser.
 */
public class DacQueryBinder extends AbstractDacQueryParser
{
	/**
	 * dataModule supplies the flag, the parameter set and the data sets; dacItem supplies the
	 * source and destination arrays, the type and the extra argument.
	 */
	public String bindQuery( OZDataModule dataModule, String query, OZDACItem dacItem ) throws OZBindException
	{
		String parameterFlag = dataModule.getParameterFlag();
		// Tokens starting with this prefix are bound from dacItem; other flag tokens are bound
		// from the data module.
		String keyPrefix = parameterFlag + "@";

		// pre decode
		query = ScriptCompiler.decodeScript( query );

		// With returnDelims true, flag characters come back as their own tokens, and each
		// character of the flag acts as a separate delimiter.
		StringTokenizer token = new StringTokenizer( query, parameterFlag, true );

		Vector mergedToken = new Vector();
		String str;
		token.countTokens();
		while ( token.hasMoreTokens() )
		{
			str = token.nextToken();
			// A flag token is joined with the next two tokens, the body and the closing flag, so
			// with # as the flag "a=#@ARG_SV1# x" yields "#@ARG_SV1#". Text outside flags is
			// skipped, and an unpaired flag makes nextToken throw NoSuchElementException.
			if ( str.startsWith( parameterFlag ) )
			{
				String mergeStr = str + token.nextToken() + token.nextToken();
				mergedToken.add( mergeStr );
			}
		}

		OZDACData[] source = dacItem.m_source;
		OZDACData[] dest = dacItem.m_destination;
		String extArgument = dacItem.extArgument;

		// Tokens are handled in order of appearance. The replace helpers rewrite every occurrence,
		// so a repeated token is fully bound on its first visit.
		for ( int i = 0; i < mergedToken.size(); i++ )
		{
			str = (String) mergedToken.elementAt( i );
			if ( str.startsWith( keyPrefix ) )
			{
				// A token containing extArgTag anywhere is bound to dacItem.extArgument instead of
				// to a field.
				if ( str.indexOf( extArgTag ) == -1 )
				{
					if ( str.startsWith( keyPrefix + "ARG_SV" ) )
					{
						// Type 1 is delete, per the code's own comment, and a delete rejects every
						// source-side token.
						if ( dacItem.type == 1 ) // delete
							throw PolicyExceptionFactory.createBindException( "DELETE does not needs source values (#@" + sourceValueTag + "#)" ) ;

						// source value
						String sourceValue = str.substring( sourceValueTag.length() + 2 );
						// The +2 skips the flag and the '@', assuming a one-character flag; the
						// trailing flag is then dropped. The number is 1-based, so "1" selects
						// source[0].
						int index = parseFieldIndex( sourceValue.substring( 0, sourceValue.length() - 1 ) );
						try
						{
							query = replaceWithValue( query, str, source[ index - 1 ] );
						}
						catch ( Exception ex )
						{
							// An index past the end of the array gets the count message. Any other
							// failure, such as index 0 or a replace error, passes its own message
							// through.
							if ( source.length - 1 < index - 1 ) // source array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of source values(#@" + sourceValueTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
					else if ( str.startsWith( keyPrefix + sourceFieldTag ) )
					{
						// Same rules as source values, but the field's name is inserted instead of
						// its value.
						if ( dacItem.type == 1 ) // delete
							throw PolicyExceptionFactory.createBindException( "DELETE does not needs source fields (#@" + sourceFieldTag + "#)" ) ;

						// source field
						String sourceValue = str.substring( sourceFieldTag.length() + 2 );
						int index = parseFieldIndex( sourceValue.substring( 0, sourceValue.length() - 1 ) );
						try
						{
							query = replaceWithFieldName( query, str, source[ index - 1 ] );
						}
						catch ( Exception ex )
						{
							if ( source.length - 1 < index - 1 ) // source array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of source fields(#@" + sourceFieldTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
					else if ( str.startsWith( keyPrefix + destValueTag ) )
					{
						// dest value
						String destValue = str.substring( destValueTag.length() + 2 );
						int index = parseFieldIndex( destValue.substring( 0, destValue.length() - 1 ) );
						try
						{
							query = replaceWithValue( query, str, dest[ index - 1 ] );
						}
						catch ( Exception ex )
						{
							if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of destination values(#@" + destValueTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
					else if ( str.startsWith( keyPrefix + destFieldTag ) )
					{
						// dest field
						String destValue = str.substring( destFieldTag.length() + 2 );
						int index = parseFieldIndex( destValue.substring( 0, destValue.length() - 1 ) );
						try
						{
							query = replaceWithFieldName( query, str, dest[ index - 1 ] );
						}
						catch ( Exception ex )
						{
							if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of destination fields(#@" + destFieldTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
					else if ( str.startsWith( keyPrefix + sourceIndexedPrefix ) )
					{
						if ( dacItem.type == 1 ) // delete
							throw PolicyExceptionFactory.createBindException( "DELETE does not needs source values (#@" + sourceIndexedPrefix + "#)" ) ;

						// source value
						String sourceValue = str.substring( sourceIndexedPrefix.length() + 2 );
						// The body is resolved by name through findFieldIndex, and the result is
						// used directly as a 0-based array index.
						int index = findFieldIndex( sourceValue.substring( 0, sourceValue.length() - 1 ), source );
						try
						{
							query = replaceWithValue( query, str, source[ index ] );
						}
						catch ( Exception ex )
						{
							if ( source.length - 1 < index - 1 ) // source array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of source values(#@" + sourceValueTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
					else if ( str.startsWith( keyPrefix + destIndexedPrefix ) )
					{
						// dest value
						String destValue = str.substring( destIndexedPrefix.length() + 2 );
						// Same name lookup as the source case, but against the destination array.
						int index = findFieldIndex( destValue.substring( 0, destValue.length() - 1 ), dest );
						try
						{
							query = replaceWithValue( query, str, dest[ index ] );
						}
						catch ( Exception ex )
						{
							if ( dest.length - 1 < index - 1 ) // dest array is limited to use.
							{
								throw PolicyExceptionFactory.createBindException( "number of destination values(#@" + destValueTag + "N#) is less than required." ) ;
							}
							else
							{
								throw PolicyExceptionFactory.createBindException( ex.getMessage() ) ;
							}
						}
					}
				}
				else
				{
					// extra argument
					query = replaceToken( query, str, extArgument );
				}
			}
			else if ( str.startsWith( parameterFlag ) )
			{
				// Removes one leading and one trailing character, the flags, leaving the parameter
				// name.
				String param = str.substring( 1, str.length() - 1 );
				if ( param.startsWith( "OZParam" ) )	// Parameter 인 경우에
				{							
					// Offset 8 drops "OZParam" plus one separator character, so "OZParam.userId"
					// gives "userId".
					String fieldName = param.substring( 8 );
					String dataValue = null;

					OZDataSet pset = dataModule.getParameterSet();
					OZField[] fields = pset.getDataFields();
					// The first field with a matching name wins. If none matches, dataValue stays
					// null and is still handed to replaceToken.
					for ( int j = 0; j < fields.length; j++ )
					{
						if ( fields[ j ].getFieldName().equals( fieldName ) )
						{
							dataValue = fields[ j ].getStringFromSession();
							break;
						}
					}

					query = replaceToken( query, str, dataValue );
				}
				else // 현재 데이터Set에서 가져오고 이 DataSet의 상태에 따라서 Replace한다.
				{
					// Splits at the first dot, so "orders.amount" gives set "orders" and field
					// "amount". Any further dots stay in the field name.
					int adx = param.indexOf( "." );
					if ( adx < 0 )
						throw PolicyExceptionFactory.createBindException( "unknown parameter :" + param ) ;
							
					String setName = param.substring( 0, adx );
					String fieldName = param.substring( adx + 1 );
					OZDataSet currentSet = dataModule.getDataSet( setName );
					if ( currentSet == null )
						throw PolicyExceptionFactory.createBindException( "Set[" + setName + "] has no value." ) ;
							
					OZField currentField = currentSet.getField( fieldName );
					if ( currentField == null )
						throw PolicyExceptionFactory.createBindException( "Field[" + fieldName + "] has no value." ) ;
							
					// The substituted text is the field's session value, not a fixed default.
					String dataValue = currentField.getStringFromSession();
					query = replaceToken( query, str, dataValue );
				}
			}
		}
		return query;
	}
	
	/**
	 * 
	 * @param query String
	 * @param fromToken 대상(ex. #@ARG_SF1#, #@ARG_DF2#)
	 * @param field OZDACData( ex. customer_no ) 
	 * @return String
	 */
	private String replaceWithFieldName( String query, String fromToken, OZDACData field )
	{
		// Copies the query up to each match, appends the field name, resumes after the token, and
		// then appends the rest. With no match the query comes back unchanged.
		char[] strChar = query.toCharArray();
		StringBuffer sb = new StringBuffer();
		char[] fromStrChar = fromToken.toCharArray();
		int fidx = 0;
		int prevIdx = 0;
		// Matches are found left to right from prevIdx, so occurrences never overlap.
		while ( ( fidx = indexOfChars( strChar, fromStrChar, prevIdx ) ) >= 0 )
		{
			sb.append( new String( strChar, prevIdx, fidx - prevIdx ) );
			sb.append( field.getFieldName() );
			prevIdx = fidx + fromStrChar.length;
		}
		if ( fidx < 0 ) // if not
			fidx = 0;
		sb.append( new String( strChar, prevIdx, strChar.length - prevIdx ) );
		return new String( sb.toString() );
	}
	
	/**
	 * 
	 * @param query String
	 * @param fromToken 대상(ex. #@ARG_SV1#, #@ARG_DV2#)
	 * @param field OZDACData( ex. customer_no ) 
	 * @return String
	 */
	private String replaceWithValue( String query, String fromToken, OZDACData field )
	{
		char[] strChar = query.toCharArray();
		StringBuffer sb = new StringBuffer();
		char[] fromStrChar = fromToken.toCharArray();
		int fidx = 0;
		int prevIdx = 0;
		while ( ( fidx = indexOfChars( strChar, fromStrChar, prevIdx ) ) >= 0 )
		{
			// For a null field, quotes directly around the token are removed so the SQL gets a
			// bare null: "name = '#@ARG_SV1#'" becomes "name = null".
			if ( field.isNull() )
			{
				int prevQuote = fidx -1;
				int rearQuote = fidx + fromStrChar.length;
				if ( isQuotedPair( strChar, prevQuote, rearQuote ) )
				{
					// The length minus one leaves out the opening quote, and prevIdx set past
					// rearQuote skips the closing one.
					sb.append( new String( strChar, prevIdx, fidx - prevIdx -1 ) );
					sb.append( "null" );
					prevIdx = rearQuote + 1;
				}
				else
				{
					sb.append( new String( strChar, prevIdx, fidx - prevIdx ) );
					sb.append( "null" );
					prevIdx = rearQuote;
				}
			}
			else
			{
				sb.append( new String( strChar, prevIdx, fidx - prevIdx ) );
				// Non-null values are inserted as toStringData text; no quoting is added here.
				sb.append( field.toStringData() );
				prevIdx = fidx + fromStrChar.length;
			}
		}
		if ( fidx < 0 ) // if not
			fidx = 0;
		sb.append( new String( strChar, prevIdx, strChar.length - prevIdx ) );
		return new String( sb.toString() );
	}
}
