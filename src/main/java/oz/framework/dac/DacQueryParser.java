/*
 * Turns a designer-written query into the query that actually runs by replacing its flag-delimited
 * markers with values. bindQuery splits the decoded query on the data module's parameter flag,
 * collects each flag-name-flag marker, and then replaces every marker in turn. Markers beginning
 * with the flag plus "@" take source or destination values and field names from the OZDACItem, or
 * its external argument. Other markers take session values from the parameter set or from a named
 * set's field. replaceWithValue and resolveDataArguments both turn an empty value of a field that
 * isNumericType accepts into SQL null.
 */
package oz.framework.dac;

import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * 엔진에 의해 질의문을 생성하는 클래스
 * 
 */
public class DacQueryParser extends AbstractDacQueryParser
{


	/**
	 * 사용자가 정의한 Query 문장을 해석하여 실제 수행될 Query로 변경해 주는 메소드
	 * 
	 * @param dataModule
	 *            Data Module
	 * @param dmQuery
	 *            설계기에 설계된 Query
	 * @param dacItem
	 *            Source/Destination Value와 External Argument를 가진 Item
	 * @return String query string
	 */
	public String bindQuery(OZDataModule dataModule, String dmQuery,
			OZDACItem dacItem) throws OZBindException
	{
		// Every marker in the query is expected to be delimited by this flag on both sides, for
		// example #name# when the flag is #.
		String QUERY_PARAM_FLAG = dataModule.getParameterFlag();
		String ARG_PREFIX = QUERY_PARAM_FLAG + "@";

		// The stored query is decoded first, so all marker matching and replacement below run on
		// the decoded text.
		String tokenString = ScriptCompiler.decodeScript(dmQuery);

		// With returnDelims true, each flag character comes back as its own token, so a marker
		// arrives as three tokens: flag, name, flag.
		StringTokenizer st = new StringTokenizer(tokenString, QUERY_PARAM_FLAG,
				true);
		int tokenCount = st.countTokens();

		Vector paramTokens = new Vector();
		String token = "";
		String paramToken = "";

		OZDACData[] source = dacItem.m_source;
		OZDACData[] destination = dacItem.m_destination;
		String extArg = dacItem.extArgument;
		OZDataSet intentSet = dataModule.getDataSet(dacItem.dsetName);
		// The fields of the item's own data set supply the column types that decide how each value
		// is written into the query.
		OZField[] sFields = intentSet.getDataFields();

		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			if (token.startsWith(QUERY_PARAM_FLAG))
			{
				// This joins the opening flag, the name and the closing flag, so "#@ARG_SV1#"
				// becomes one entry. A flag with no two tokens after it makes nextToken throw
				// NoSuchElementException.
				paramToken = token + st.nextToken() + st.nextToken();
				paramTokens.add(paramToken);
			}
		}

		// Markers are replaced in the order they appear. Each replacement works on the
		// already-updated tokenString, so a marker that occurs twice is handled again on its
		// second entry.
		for (int i = 0; i < paramTokens.size(); i++)
		{
			token = (String) paramTokens.elementAt(i);

			if (token.startsWith(ARG_PREFIX)) // #@로 시작하는 Parameter
			{
				// ARG_EXT is matched anywhere in the marker and is tested before the other
				// prefixes, so any "@" marker containing it takes the external argument.
				if (token.indexOf("ARG_EXT") != -1)
				{ // <argument sourceType="ARG_EXT">xxx</argument>
					tokenString = replaceToken(tokenString, token, extArg);
				} else if (token.startsWith(ARG_PREFIX + "ARG_SV")) // Source
				// Value
				{
					// type 1 : DELETE
					if (dacItem.type == 1)
					{
						throw PolicyExceptionFactory
								.createBindException("DELETE does not needs source values (#@ARG_SV#)");
					}

					// Skipping 8 characters (flag, "@" and "ARG_SV") and dropping the closing flag
					// leaves the number. "#@ARG_SV2#" gives "2", and that number is used 1-based,
					// so it selects source[1].
					int idxEnd = "ARG_SV".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = parseFieldIndex(dataToken.substring(0, dataToken
							.length() - 1));
					try
					{

						tokenString = replaceWithValue(tokenString, token,
								source[num - 1].toStringData(),
								findFieldByName(sFields, source[num - 1]));
					} catch (Exception e)
					{
						// An index past the end of the array lands here. num greater than
						// source.length gets the count message, and any other failure is rethrown
						// with its own message.
						if (source.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of source values(#@ARG_SVN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}

				} else if (token.startsWith(ARG_PREFIX + "ARG_SF")) // Source
				// Field
				{
					if (dacItem.type == 1)
					{
						throw PolicyExceptionFactory
								.createBindException("DELETE does not needs source fields (#@ARG_SF#)");
					}

					// The same 8-character offset applies, and source[num - 1] supplies only the
					// field name, written into the query as plain text without quoting or type
					// handling.
					int idxEnd = "ARG_SF".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = parseFieldIndex(dataToken.substring(0, dataToken
							.length() - 1));
					try
					{

						tokenString = replaceToken(tokenString, token, source[num - 1]
								.getFieldName());
					} catch (Exception e)
					{
						if (source.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of source fields(#@ARG_SFN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}

				} else if (token.startsWith(ARG_PREFIX + "ARG_DV")) // Distination
				// Value
				{
					// Destination values are allowed for every item type, since no type check
					// comes before this branch.
					int idxEnd = "ARG_DV".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = parseFieldIndex(dataToken.substring(0, dataToken
							.length() - 1));
					try
					{
						tokenString = replaceWithValue(tokenString, token,
								destination[num - 1].toStringData(),
								findFieldByName(sFields, destination[num - 1]));

					} catch (Exception e)
					{
						if (destination.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of destination values(#@ARG_DVN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}
				} else if (token.startsWith(ARG_PREFIX + "ARG_DF")) // Distination
				// Field
				{
					// The destination field name is inserted as raw text, the same way as the
					// ARG_SF branch.
					int idxEnd = "ARG_DF".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = parseFieldIndex(dataToken.substring(0, dataToken
							.length() - 1));
					try
					{
						tokenString = replaceToken(tokenString, token, destination[num - 1]
								.getFieldName());

					} catch (Exception e)
					{
						if (destination.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of destination fields(#@ARG_DFN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}
				} else if (token.startsWith(ARG_PREFIX + "ARG_S_")) // Source
				// Value
				{
					if (dacItem.type == 1)
					{
						throw PolicyExceptionFactory
								.createBindException("DELETE does not needs source values (#@ARG_S_#)");
					}

					// ARG_S_ and ARG_D_ name the field instead of numbering it. findFieldIndex's
					// result is used directly as an array index, with no minus one.
					int idxEnd = "ARG_S_".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = findFieldIndex(dataToken.substring(0, dataToken
							.length() - 1), source);
					try
					{

						tokenString = replaceWithValue(tokenString, token,
								source[num].toStringData(), findFieldByName(
										sFields, source[num]));
					} catch (Exception e)
					{
						if (source.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of source values(#@ARG_SVN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}

				} else if (token.startsWith(ARG_PREFIX + "ARG_D_")) // Destination
				// Value
				{
					int idxEnd = "ARG_D_".length() + 2;
					String dataToken = token.substring(idxEnd);
					int num = findFieldIndex(dataToken.substring(0, dataToken
							.length() - 1), destination);
					try
					{

						tokenString = replaceWithValue(tokenString, token,
								destination[num].toStringData(), findFieldByName(
										sFields, destination[num]));
					} catch (Exception e)
					{
						if (destination.length - 1 < num - 1)
						{
							throw PolicyExceptionFactory
									.createBindException("number of destination values(#@ARG_DVN#) is less than required.");
						}

						throw PolicyExceptionFactory.createBindException(e
								.getMessage());
					}

				}
			} else
			// 설계기에서의 Parameter
			{
				if (token.startsWith(QUERY_PARAM_FLAG))
				{
					// The first and last characters are dropped, so "#OZParam.userId#" gives
					// "OZParam.userId".
					String paramName = token.substring(1, token.length() - 1);
					if (paramName.startsWith("OZParam"))
					{
						// OZParam
						String dataToken = paramName.substring(8);
						String sessionValue = null;
						OZDataSet paramDset = dataModule.getParameterSet();
						OZField[] fields = paramDset.getDataFields();

						for (int si = 0; si < fields.length; si++)
						{
							if (fields[si].getFieldName().equals(dataToken))
							{
								sessionValue = fields[si]
										.getStringFromSession();
								break;
							}
						}
						// If no parameter field has that name, sessionValue is still null when it
						// is handed to replaceToken.
						tokenString = replaceToken(tokenString, token, sessionValue);
					} else
					{ // setName.fieldName
						// Only the first dot splits the name, so "set.a.b" looks for field "a.b"
						// in set "set".
						int position = paramName.indexOf(".");
						if (position < 0)
						{
							throw PolicyExceptionFactory
									.createBindException("unknown parameter :"
											+ paramName);
						}

						String setName = paramName.substring(0, position);
						String fieldName = paramName.substring(position + 1);

						OZDataSet dataSet = dataModule.getDataSet(setName);
						if (dataSet == null)
						{
							throw PolicyExceptionFactory
									.createBindException("Set["
											+ setName + "] has no value.");
						}

						OZField field = dataSet.getField(fieldName);

						if (field == null)
						{
							throw PolicyExceptionFactory
									.createBindException("Field["
											+ fieldName
											+ "] has no value.");
						}

						tokenString = replaceToken(tokenString, token,
								field.getStringFromSession());

					}
				}
			}
		}

		return tokenString;
	}

	/**
	 * the values bound to the query made by parseParameters: as in replaceWithValue, an empty
	 * value of a non-character field is null.
	 */
	public OZDACData[] resolveDataArguments(String[] args, OZDACItem dacItem,
			OZDataModule dataModule) throws OZBindException
	{
		// The base class builds the values first. This override only rewrites empty entries whose
		// field is one that isNumericType accepts.
		OZDACData[] values = super.resolveDataArguments(args, dacItem, dataModule);
		OZField[] sFields = dataModule.getDataSet(dacItem.dsetName).getDataFields();

		for (int i = 0; i < values.length; i++)
		{
			// Values whose field is not in the item's data set are left as they are.
			OZField field = findFieldByName(sFields, values[i]);
			if (field != null && isNumericType(field.getFieldType())
					&& "".equals(values[i].toStringData()))
			{
				// The empty value is replaced by an OZDACData holding null, with the same name and
				// type as the original.
				values[i] = new OZDACData(values[i].getFieldName(),
						values[i].getFieldType(), true, null);
			}
		}
		return values;
	}

	/**
	 * This is a linear search by exact name that returns the first match, or null when no field of
	 * the data set has the data's field name.
	 */
	private OZField findFieldByName(OZField[] sFields, OZDACData data)
	{
		OZField mField = null;

		String fName = data.getFieldName();

		for (int i = 0; i < sFields.length; i++)
		{
			if (fName.equals(sFields[i].getFieldName()))
			{
				mField = sFields[i];
				break;
			}
		}
		return mField;
	}

	private String replaceWithValue(String source, String mark, String value,
			OZField field)
	{
		// A value with no matching field is inserted as it is, with no null handling.
		if (field == null)
		{
			return replaceToken(source, mark, value);
		}

		boolean numeric = isNumericType(field.getFieldType());
		char[] sCh = source.toCharArray();
		StringBuffer sb = new StringBuffer();
		char[] markCh = mark.toCharArray();
		int start = 0;
		int dx = 0;
		int before = 0;
		int after = 0;

		// For a type that isNumericType accepts, an empty value becomes the literal text null at
		// every occurrence. For example, "age = #@ARG_SV1#" with "" becomes "age = null".
		if (numeric && value.length() == 0)
		{
			value = "null";
		}

		// The search resumes just past each replaced mark, so the inserted value is never searched
		// again for the mark.
		while ((dx = indexOfChars(sCh, markCh, start)) >= 0)
		{
			// before and after are the positions of the characters right next to the mark, and
			// they may fall outside the array at its ends.
			before = dx - 1;
			after = dx + markCh.length;
			if (!numeric)
			{
				// For character types, an empty value becomes null only where isQuotedPair reports
				// false for the characters around the mark.
				if (!isQuotedPair(sCh, before, after))
				{
					if (value != null && value.length() == 0)
					{
						value = "null";
					}
				}
			}

			sb.append(new String(sCh, start, dx - start));
			sb.append(value);
			start = dx + markCh.length;
		}
		// The text after the last mark, or the whole source when no mark is found, is appended
		// unchanged.
		sb.append(new String(sCh, start, sCh.length - start));

		return new String(sb.toString());
	}

	// true for non-character types, whose empty value is bound as null
	private boolean isNumericType(int fieldType)
	{
		// Despite the name, date, time, bit, binary and LOB types also count here, so their empty
		// values are bound as null.
		boolean numerType = false;

		switch (fieldType)
		{
		case Types.BIGINT: // -5: Data Type Name-> BigDecimal:
			numerType = true;
			break;
		case Types.INTEGER: // 4: Data Type Name-> intValue:
			numerType = true;
			break;
		case Types.SMALLINT: // 5: Data Type Name-> shortValue:
			numerType = true;
			break;
		case Types.TINYINT: // -6: Data Type Name-> byteValue:
			numerType = true;
			break;
		case Types.DECIMAL: // 3: Data Type Name-> BigDecimal:doubleValue:
			// longValue:
			// intValue:
			// floatValue:shortValue:byteValue
			numerType = true;
			break;
		case Types.NUMERIC: // 2: Data Type Name-> BigDecimal:doubleValue:
			// longValue:
			// intValue:
			// floatValue:shortValue:byteValue
			numerType = true;
			break;
		case Types.FLOAT: // 6: Data Type Name-> floatValue:
			numerType = true;
			break;
		case Types.REAL: // 7: Data Type Name-> floatValue:
			numerType = true;
			break;
		case Types.DOUBLE: // 8: Data Type Name-> doubleValue:
			numerType = true;
			break;
		case Types.BIT: // -7: Data Type Name-> boolean:
			numerType = true;
			break;
		case Types.TIME: // 92: Data Type Name-> 'time':
			numerType = true;
			break;
		case Types.DATE: // 91: Data Type Name-> 'date':
			numerType = true;
			break;
		case Types.TIMESTAMP: // 93: Data Type Name-> 'timestamp':
			numerType = true;
			break;
		// These cases fall through to the shared assignment, so every binary and LOB type returns
		// true.
		case Types.LONGVARBINARY: // -4
		case Types.VARBINARY: // -3
		case Types.BINARY: // -2
		case Types.BLOB: // 2004:
		case Types.CLOB: // 2005
			numerType = true;
			break;
		// STRUCT, OTHER and every type with no case here, such as CHAR and VARCHAR, keep false.
		// Their empty values stay empty unless the mark around them is unquoted.
		case Types.STRUCT: // 2002: Data Type Name-> OZStructValue:
			break;
		case Types.OTHER: // 1111: Data Type Name-> OtherValue:
			break;
		default:
			break;
		}

		return numerType;
	}

}
