/*
 * Turns a data module's stored query into prepared-statement form. buildStatement decodes the
 * set's query and splits it on the module's parameter flag. It replaces each flagged OZARG. or
 * OZParam. name with a ? and collects one OZDACData per placeholder, typed from the set's
 * parameters or from the module's parameter-set fields. Argument values come either from a script
 * object that toHashtable and flattenInto flatten into dotted keys, or, in QD execution, from the
 * parameters' own values. convertValue turns each text value into the Java object for its
 * java.sql.Types code, and loadDataModule reads and parses the module from the repository.
 */
package oz.framework.dac;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZField;
import oz.dm.meta.OZTransactionParameter;
import oz.dm.meta.OZTransactionSet;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import script.server.ScriptCompiler;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

import ozs.org.mozilla.javascript.IdScriptableObject;
import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.NativeObject;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * 질의문을 수행하기 위한 Argument Parameter를 생성하는 클래스
 * 
 */
public class DataTransactionBuilder
{

	/**
	 * Logger shared by all instances; buildStatement and convertValue log binding and conversion
	 * failures through it.
	 */
	private static final OZLog LOG = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".DataTransacton");
	/**
	 * buildStatement takes the rest of a placeholder after this prefix as the parameter name, then
	 * reads its value from the argument object, or from the set's parameter in QD execution.
	 */
	private final String argPrefix = "OZARG."; // dataModule에서 전달되는 argument Value값의 set명의 시작값
	/**
	 * Marks a placeholder bound to a field of the module's parameter set by name, converted by
	 * fieldToDacData.
	 */
	private final String paramPrefix = "OZParam."; // dataModule에서 전달되는 argument Value값의 set명의 시작값
	/**
	 * convertValue strips these prefixes from binary values before base64 decoding; they are
	 * matched exactly and case-sensitively, so any other prefix is passed to the decoder as is.
	 */
	private static String dataUriPrefix = "data:;base64,";
	private static String pngUriPrefix = "data:image/png;base64,";
	private static String jpegUriPrefix = "data:image/jpeg;base64,";
	private static String jpgUriPrefix = "data:image/jpg;base64,";
	private static String gifUriPrefix = "data:image/gif;base64,";
	private static String bmgUriPrefix = "data:image/bmg;base64,";
	private static String tiffUriPrefix = "data:image/tiff;base64,";

	/**
	 * Data Module을 파싱해서 Data Module의 내부 접근 Java Object를 생성한다.
	 * 
	 * @param session
	 *            repository session
	 * @param odiFile
	 *            repository path of the ODI file
	 * @return Data module
	 */
	public OZDataModule loadDataModule(Object session, String odiFile)
			throws OZBindException, OZRepositoryException
	{
		OZDataModule dataModule = null;
		OZRepositoryAdapterManager reposAdapter = null;

		try
		{
			reposAdapter = OZRepositoryAdapterFactory.getInstance();
			reposAdapter.getOZRepository().updateSesssionState(session, 2);

			InputStream ins = reposAdapter.getItem(session, odiFile);
			dataModule = DataModuleLoaderFactory.getLoader(session).getDataModule(
					ins, false);
		} catch (Exception e)
		{
			throw new OZBindException(26000001, odiFile,
					"can't get repository instance.");
		}
		return dataModule;
	}

	/**
	 * Flattens the top-level properties of a script argument object into a Hashtable. Plain values
	 * keep their own name as key, and nested objects and arrays are flattened by flattenInto with
	 * that name as prefix, so {id: 5, ds: {col: 'a'}} yields id → 5 and ds.col → 'a'. Elements of
	 * a top-level array all share the array's name as prefix, so a later element replaces an
	 * earlier one with the same field name.
	 */
	private Hashtable toHashtable(NativeObject jsObject)
	{
		Hashtable hash = new Hashtable();

		Object[] ids = ((ScriptableObject) jsObject).getIds();

		for (int i = 0; i < ids.length; i++)
		{
			Object idsName = ids[i];
			Object value = ((IdScriptableObject) jsObject).get(idsName
					.toString(), jsObject);
			String key = idsName.toString();

			if (value instanceof NativeObject) // dataset과 dataSet에 묶인
			// fieldSet을 구분하기 위함
			{
				flattenInto((NativeObject) value, key, hash);
			} else if (value instanceof NativeArray)
			{
				NativeArray arr = (NativeArray) value;
				for (int x = 0; x < arr.size(); x++)
				{
					// Array elements must be script objects; any other element fails this cast.
					NativeObject arrObj = (NativeObject) arr.get(x);
					flattenInto(arrObj, key, hash);
				}
			} else
			{
				hash.put(idsName.toString(), value);
			}
		}
		return hash;
	}

	/**
	 * Recursively writes every leaf of jsObject into hash under parentKey plus a dot-joined path.
	 * A nested array with more than one element adds an index, so rows: [{a:1},{a:2}] under ds
	 * gives ds.rows[0].a and ds.rows[1].a, while a single-element array adds none and gives
	 * ds.rows.a.
	 */
	private void flattenInto(NativeObject jsObject, String parentKey,
			Hashtable hash)
	{
		Object[] ids2 = ((ScriptableObject) jsObject).getIds();
		for (int j = 0; j < ids2.length; j++)
		{
			Object idsName = ids2[j];
			Object value = ((IdScriptableObject) jsObject).get(idsName
					.toString(), jsObject);

			if (value instanceof NativeObject)
			{
				String childKey;
				// An empty parent key starts the path at the child's own name, with no leading
				// dot.
				if (parentKey.length() == 0)
				{
					childKey = idsName.toString();
				} else
				{
					childKey = parentKey + "." + idsName.toString();
				}
				flattenInto((NativeObject) value, childKey, hash);
			} else if (value instanceof NativeArray)
			{
				String childKey;
				if (parentKey.length() == 0)
				{
					childKey = idsName.toString();
				} else
				{
					childKey = parentKey + "." + idsName.toString();
				}
				NativeArray arr = (NativeArray) value;
				for (int x = 0; x < arr.size(); x++)
				{
					NativeObject arrObj = (NativeObject) arr.get(x);
					if (arr.size() > 1)
					{
						flattenInto(arrObj, childKey + "[" + x + "]", hash);
					} else
					{
						flattenInto(arrObj, childKey, hash);
					}
				}
			} else
			{
				// Leaves are joined with a dot; this full path is the key an OZARG. name must
				// match in buildStatement.
				hash.put(parentKey + "." + idsName.toString(), value);
			}
		}
	}

	/**
	 * Data Module 질의문을 복합한다(Parameter Value를 Binding함)<br>
	 * 1. Data Onject에 설계된 Argument value를 질의문에 링크 <br>
	 * 2. Data Object에 설계된 argument value는 NativeObject로 넘어와 Hashtable로 변환됨 <br>
	 * 
	 * @param dataModule
	 *            Data module Contains Elements
	 * @param set
	 *            복합할 질의문을 포함한 Data module의 최소단위의 Set Element
	 * @param args
	 *            질의문에 링크될 실제 값들
	 * @return Vector for Prepared Query.
	 */
	public Vector buildStatement(OZDataModule dataModule, OZTransactionSet set,
			Object args) throws OZBindException
	{
		// The data store is looked up by the set's name; only a DBMS store supplies decode and
		// encode sets, and other stores leave both empty for string conversion.
		OZAbstractDataStore dataStore = (OZAbstractDataStore) dataModule
				.getTransactionSet(set.getName()).getDataStore();
		String decSet = "";
		String encSet = "";
		if (dataStore instanceof OZDBMS)
		{
			decSet = ((OZDBMS) dataStore).getDecodeSet();
			encSet = ((OZDBMS) dataStore).getEncodeSet();
		}

		String QUERY_PARAM_FLAG = dataModule.getParameterFlag();
		String tokenString = ScriptCompiler.decodeScript(set.getQuery());
		// Each character of the flag is a delimiter, and delimiters are returned as tokens, so
		// with the flag # the placeholder #OZARG.id# arrives as the three tokens #, OZARG.id and
		// #.
		StringTokenizer st = new StringTokenizer(tokenString, QUERY_PARAM_FLAG,
				true);

		Hashtable arguments = null;
		// In QD execution no argument object is read; values come from the set's own parameters
		// instead.
		if (!set.getIsQDExcute())
		{
			arguments = toHashtable((NativeObject) args);
		}

		ArrayList paramters = set.getParamters();

		// 생성된 Query문자열
		StringBuffer buf = new StringBuffer();

		// Holds one OZDACData per ? in query order; the finished query string is appended last.
		Vector preparedParmaters = new Vector();

		String nextToken = "";
		String token = ""; // parameter토막 저장
		String s = "";

		while (st.hasMoreTokens())
		{
			nextToken = st.nextToken();
			if (nextToken.startsWith(QUERY_PARAM_FLAG))
			{
				// Joins the flag with the name token and then the closing flag; a missing closing
				// token means the marks do not pair up.
				s = nextToken + st.nextToken();
				try
				{
					token = st.nextToken();
					token = s + token;
				} catch (NoSuchElementException e)
				{
					throw PolicyExceptionFactory
							.createBindException(
									26000003,
									set.getName(),
									"[Query Parser Error] Does not match the parameter mark.");
				}

				if (token.startsWith(QUERY_PARAM_FLAG)) // token이
				// QUERY_PARAM_FLAG
				// 로 시작된 경우
				{
					String toParse = null;
					String paramName = ""; // 설계기에서 생성해 놓은 Argument와 이름이 일치하는지

					// Drops the opening and closing flag, so #OZARG.id# becomes OZARG.id.
					token = token.substring(1, token.length() - 1);
					if (token.startsWith(argPrefix)) // Argument 가 인자값으로 넘어온
					// 경우
					{
						paramName = token.substring(argPrefix.length());
						int type = Types.VARCHAR;
						// The first set parameter with the same name gives the SQL type; without a
						// match the value binds as VARCHAR.
						for (int i = 0; i < paramters.size(); i++)
						{
							OZTransactionParameter param = (OZTransactionParameter) paramters
									.get(i);
							if (param.getName().equals(paramName))
							{
								type = param.getDataType();
								if (set.getIsQDExcute())
								{
									toParse = param.getValue();
								}
								break;
							}
						}

						buf.append("?");

						if (!set.getIsQDExcute())
						{
							// The key must match the flattened key exactly, so a nested value is
							// named by its dotted path, such as ds.col.
							Object dValue = arguments.get(paramName);

							if (dValue == null)
							{
								String err = "[DataSet Name : "
										+ set.getName()
										+ "] : Can not find the "
										+ paramName
										+ " in the argument data.";
								set.setIsError();
								set.setErrMsg(err);
								LOG.error(err);
								throw PolicyExceptionFactory
										.createBindException(
												26000003,
												set.getName(), err);
							}

							toParse = dValue.toString();
						}

						OZDACData insparam = new OZDACData();
						insparam.setFieldName(paramName);
						insparam.setFieldType(type);
						// The literal text null binds as SQL NULL instead of being converted.
						if (toParse.toString().equals("null"))
						{
							insparam.setIsNull(true);
						} else
						{
							try
							{
								// A conversion failure that escapes convertValue marks the set in
								// error and is rethrown as a bind exception with the same message.
								insparam.setFieldData(convertValue(paramName,
										type, toParse, decSet, encSet));
								insparam.setIsNull(false);
							} catch (Exception e)
							{
								set.setIsError();
								set.setErrMsg(e.getMessage());
								LOG.error(e.getMessage(), e);
								throw PolicyExceptionFactory
										.createBindException(
												26000003,
												set.getName(), e.getMessage());
							}
						}

						preparedParmaters.add(insparam);
					} else if (token.startsWith(paramPrefix)) // 전역변수(OZParam)설정의
					// Argument인
					// 경우
					{
						paramName = token.substring(paramPrefix.length());
						OZDACData insparam = null;
						// Binds from the module's parameter set by field name; when no field
						// matches, null is added, so the list keeps one entry per ?.
						OZField[] fields = dataModule.getParameterSet().getDataFields();

						for (int i = 0; i < fields.length; i++)
						{
							if (fields[i].getFieldName().equals(paramName))
							{
								insparam = fieldToDacData(fields[i]);
								break;
							}
						}

						buf.append("?");
						preparedParmaters.add(insparam);
					}
					continue; // while 확인
				} else
				// #로 시작되지 않은 문자열인 경우
				{
					token = nextToken;
					if (token.startsWith("'") || token.startsWith("\""))
					{
						token = token.substring(1, token.length());
					}
					if (token.endsWith("'") || token.endsWith("\""))
					{
						token = token.substring(0, token.length() - 1);
					}
					buf.append(token.toString());
				}
			} else
			// #로 시작되지 않은 문자열인 경우
			{
				// For id = '#OZARG.id#' the text before the placeholder ends in ' and the text
				// after starts with ', and both quotes are removed, giving id = ?. The first token
				// keeps a leading quote because buf is still empty, and the last keeps a trailing
				// quote because no token follows it.
				token = nextToken;
				// a quote is removed only where it meets a parameter
				if (buf.length() > 0 && (token.startsWith("'") || token.startsWith("\"")))
				{
					token = token.substring(1, token.length());
				}
				if (st.hasMoreTokens() && (token.endsWith("'") || token.endsWith("\"")))
				{
					token = token.substring(0, token.length() - 1);
				}

				buf.append(token.toString());
			}
		}

		// Callers must read the query from the last element; every earlier element is a bound
		// value in ? order.
		preparedParmaters.add(buf.toString());

		return preparedParmaters;
	}

	/**
	 * Parses toParse into the boxed Java object for its java.sql.Types code. Date and time types
	 * expect epoch milliseconds, so 86400000 gives one day after the epoch, and BIT treats only 0
	 * or false (in any case) as false. On a parse failure a fallback value for the type is usually
	 * returned instead of an error.
	 */
	private Object convertValue(String paramName, int type, String toParse,
			String decSet, String encSet) throws Exception
	{
		Object paramValue = null;

		try
		{
			switch (type)
			{
			case Types.BIGINT: // -5
				paramValue = new Long(toParse);
				break;
			case Types.INTEGER: // 4
				paramValue = new Integer(toParse);
				break;
			case Types.SMALLINT: // 5
				paramValue = new Short(toParse);
				break;
			case Types.TINYINT: // -6
				paramValue = new Byte(toParse);
				break;
			case Types.DECIMAL: // 3
			case Types.NUMERIC: // 2
				paramValue = new BigDecimal(toParse);
				break;
			case Types.BLOB: // 2004
			case Types.CLOB: // 2005
			case Types.LONGVARBINARY: // -4
			case Types.VARBINARY: // -3
			case Types.BINARY: // -2
				if (toParse.startsWith(dataUriPrefix)
						|| toParse.startsWith(pngUriPrefix)
						|| toParse.startsWith(jpegUriPrefix)
						|| toParse.startsWith(jpgUriPrefix)
						|| toParse.startsWith(gifUriPrefix)
						|| toParse.startsWith(bmgUriPrefix)
						|| toParse.startsWith(tiffUriPrefix))
				{ // data URI 형식의 base64
					// Skips past ;base64, (eight characters), so data:image/png;base64,AAAA
					// decodes only AAAA.
					paramValue = Base64
							.decode(toParse.substring(
									toParse.indexOf(";base64,") + 8).getBytes());
				} else
				{
					paramValue = Base64.decode(toParse.getBytes());
				}
				break;
			case Types.FLOAT: // 6
				paramValue = new Double(toParse);
				break;
			case Types.REAL: // 7
				paramValue = new Float(toParse);
				break;
			case Types.DOUBLE: // 8
				paramValue = new Double(toParse);
				break;
			case Types.TIME: // 92
				paramValue = new Time(Long.parseLong(toParse));
				break;
			case Types.DATE: // 91
				paramValue = new Date(Long.parseLong(toParse));
				break;
			case Types.TIMESTAMP: // 93
				paramValue = new Timestamp(Long.parseLong(toParse));
				break;
			case Types.BIT: // -7
				if (toParse.equals("0") || toParse.equalsIgnoreCase("false"))
				{
					paramValue = new Boolean(false);
				} else
				{
					paramValue = new Boolean(true);
				}
				break;
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR: // 12
				// Strings are recoded between the store's decode and encode sets; for stores other
				// than DBMS both are empty.
				paramValue = StringUtil.convertEncoding(toParse, decSet,
						encSet);
				break;
			default:
				paramValue = StringUtil.convertEncoding(toParse, decSet,
						encSet);
				break;
			}
		} catch (Exception e)
		{
			// Fallbacks: whole-number and floating types give Integer 0, binary types null, date
			// and time types the epoch, and strings and others an empty string. DECIMAL and
			// NUMERIC repeat the failing parse, so that exception leaves this method and
			// buildStatement marks the set in error.
			LOG.debug(paramName + " value is invalid." + e.getMessage());
			switch (type)
			{
			case Types.TINYINT: // -6 (숫자는 0으로)
			case Types.BIGINT: // -5
			case Types.INTEGER: // 4
			case Types.SMALLINT: // 5
			case Types.FLOAT: // 6
			case Types.REAL: // 7
			case Types.DOUBLE: // 8
				paramValue = new Integer(0);
				break;
			case Types.LONGVARBINARY: // -4
			case Types.VARBINARY: // -3
			case Types.BINARY: // -2
			case Types.BLOB: // 2004
			case Types.CLOB: // 2005
				paramValue = null;
				break;
			case Types.DECIMAL: // 3
			case Types.NUMERIC: // 2
				paramValue = new BigDecimal(toParse);
				break;

			case Types.TIME: // 92
				paramValue = new Time(Long.parseLong("0"));
				break;
			case Types.DATE: // 91
				paramValue = new Date(Long.parseLong("0"));
				break;
			case Types.TIMESTAMP: // 93
				paramValue = new Timestamp(Long.parseLong("0"));
				break;
			case Types.CHAR:
			case Types.VARCHAR: // 12
			default:
				paramValue = "";
				break;
			}

		}

		return paramValue;

	}

	/**
	 * Copies a parameter-set field's name, type, null flag and session value into an OZDACData,
	 * boxing the value by its java.sql.Types code; a null field carries no data. Binary types get
	 * null data while keeping the null flag the field reports, and unlisted types take the session
	 * value as a string.
	 */
	public OZDACData fieldToDacData(OZField field) throws OZBindException
	{
		OZDACData pData = new OZDACData();

		pData.setFieldName(field.getFieldName());
		pData.setFieldType(field.getFieldType());
		pData.setIsNull(field.isNull());

		if (!field.isNull())
		{
			switch (field.getFieldType())
			{
			case Types.BIGINT: // -5
				pData.setFieldData(new Long(field.getLongFromSession()));
				break;
			case Types.INTEGER: // 4
				pData.setFieldData(new Integer(field.getIntFromSession()));
				break;
			case Types.SMALLINT: // 5
				pData.setFieldData(new Short(field.getShortFromSession()));
				break;
			case Types.TINYINT: // -6
				pData.setFieldData(new Byte(field.getByteFromSession()));
				break;
			case Types.DECIMAL: // 3
			case Types.NUMERIC: // 2
				pData.setFieldData(new BigDecimal(
						field.getStringFromSession()));
				break;
			case Types.LONGVARBINARY: // -4
			case Types.VARBINARY: // -3
			case Types.BINARY: // -2
			case Types.BLOB: // 2004
			case Types.CLOB: // 2005
				pData.setFieldData(null);
				break;
			case Types.CHAR:
			case Types.VARCHAR: // 12
				pData.setFieldData(field.getStringFromSession());
				break;
			case Types.FLOAT: // 6
				pData.setFieldData(new Double(field.getDoubleFromSession()));
				break;
			case Types.REAL: // 7
				pData.setFieldData(new Float(field.getFloatFromSession()));
				break;
			case Types.DOUBLE: // 8
				pData.setFieldData(new Double(field.getDoubleFromSession()));
				break;
			case Types.TIME: // 92
				pData.setFieldData(field.getTimeFromSession());
				break;
			case Types.DATE: // 91
				pData.setFieldData(field.getDateFromSession());
				break;
			case Types.TIMESTAMP: // 93
				pData.setFieldData(field.getTimestampFromSession());
				break;
			case Types.BIT: // -7
				pData.setFieldData(new Boolean(field.getBooleanFromSession()));
				break;
			default:
				pData.setFieldData(field.getStringFromSession());
				break;
			}
		}

		return pData;
	}

}
