/*
 * Reads delimited text from an input stream as a forward-only result set whose values are all
 * strings. The setters fix the character set, delimiters, quoting, null mark, error prefix and
 * type row, and they must run before parse. parse wraps the stream in either a quote-aware
 * OZStringReader or a line reader, then calls readHeader to fill fieldNames, fieldCount and
 * fieldTypes. Each next call reads one row into currentValues, which getString reads by 1-based
 * index or by case-insensitive name, turning the null mark into null. first rewinds to the mark
 * parse set and reads the header again; lineNumber, shared by every read path, supplies the line
 * numbers in error messages.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.uds.ResultSetMetaSkeleton;
import oz.uds.ResultSetSkeleton;
import oz.util.StringUtil;
import oz.util.DelimitedLineReader;
import oz.version.OZSERVERFRAMEWORKVER;

public final class CSVResultSet extends ResultSetSkeleton {
	public static final String DELIMETER_TAB = "TAB";
	public static final String DELIMETER_NULL = "NULL";
	public static final String DELIMETER_SPACE = "SPACE";
	public static final String DELIMETER_COMMA = "COMMA";
	public static final String DELIMETER_COLON = "COLON";
	public static final String DELIMETER_SEMICOLON = "SEMICOLON";

	private String name;
	private String characterSet;
	private String fieldDelimiter;
	private String nullMark;
	/**
	 * When true, the line after the header holds one type name per field; otherwise every field is
	 * typed VARCHAR.
	 */
	private boolean hasFieldType;
	private boolean hasNullMark;
	/**
	 * Prefix that, found at the start of a line searched for the header, aborts parsing with a
	 * bind error.
	 */
	private String checkError;
	/**
	 * null means ordinary line endings; otherwise rows end at this string.
	 */
	private String lineDelimiter;

	private InputStream input;
	private BufferedReader reader;
	private String[] fieldNames;
	/**
	 * Values of the current row; in quoted mode this can be longer than fieldNames.
	 */
	private String[] currentValues;
	private int fieldCount;
	/**
	 * Set only by getString, and only while a null mark is configured.
	 */
	private boolean lastWasNull;
	private String[] fieldTypes;
	/**
	 * Counts lines or rows consumed; only first() resets it, to zero.
	 */
	private int lineNumber;

	/**
	 * Non-null only after parse in quoted mode; next and readHeader choose the quoted path by
	 * testing this field rather than hasQuoter.
	 */
	private OZStringReader quoteReader;
	private boolean hasQuoter;

	private byte[] buffer = null;

	private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.CSVResultSet");

	public CSVResultSet(String _name) {
		name = _name;
	}

	public CSVResultSet() {
		this("CSVSet");
	}

	public void setCharacterSet(String _characterSet) {
		characterSet = _characterSet;
	}

	public void setNullMark(String _nullMark) {
		nullMark = _nullMark;
		// A null or empty mark turns null detection off, so getString then never returns null
		// because of a mark and wasNull keeps its previous value.
		hasNullMark = nullMark != null && !nullMark.equals("");
	}

	public void setCheckError(String _checkError) {
		checkError = _checkError;
	}

	public void setHasFieldType(boolean _hasFieldType) {
		hasFieldType = _hasFieldType;
	}

	public void setFieldDelimeter(String delimeter) {
		if (delimeter == null)
			throw new RuntimeException("OZ Internal Error. Delimeter is null");
		// Each named keyword maps to one character; any other string, such as "|" or a
		// multi-character "||", is used literally as the separator. This must be set before parse,
		// which passes it to the readers.
		if (delimeter.equals(DELIMETER_TAB)) {
			fieldDelimiter = "\t";
		} else if (delimeter.equals(DELIMETER_NULL)) {
			fieldDelimiter = "\0";
		} else if (delimeter.equals(DELIMETER_SPACE)) {
			fieldDelimiter = " ";
		} else if (delimeter.equals(DELIMETER_COMMA)) {
			fieldDelimiter = ",";
		} else if (delimeter.equals(DELIMETER_COLON)) {
			fieldDelimiter = ":";
		} else if (delimeter.equals(DELIMETER_SEMICOLON)) {
			fieldDelimiter = ";";
		} else {
			fieldDelimiter = delimeter;
		}
	}

	/**
	 * 한 Row의 마지막을 구분하기 위한 기호를 지정한다. -- "LINEFEED"는 줄바꿈을 의미한다.
	 */
	public void setLineDelimiter(String delimiter) {
		// "LINEFEED" or null leaves the delimiter null, so parse uses a plain BufferedReader, or
		// in quoted mode skips SetTokenRow.
		lineDelimiter = ("LINEFEED".equals(delimiter)) ? null : delimiter;
	}

	private String odiFilename = "";
	public void setODIFilename(String _filename) {
		odiFilename = _filename;
	}

	private String fileName = "";
	public void setFileName(String _filename) {
		fileName = _filename;
	}

	/**
	 * The stream goes back to the mark that parse set at its start and is parsed again, header
	 * included, so the next row is the first data row.
	 */
	private void rewind() throws OZBindException, SQLException {
		// The IOException caught here can only come from input.reset, because parse turns its own
		// I/O errors into bind exceptions.
		try {
			input.reset();
			parse(input);
		} catch (java.io.UnsupportedEncodingException e) {
			String m = "Character Set '" + characterSet + "' is NOT supported";
			logger.error(
					Helper.msg(
							10109001,
							m,
							odiFilename,
							name,
							fileName),
					e);
			throw PolicyExceptionFactory.createBindException(
					10109001,
					name,
					m,
					e);
		} catch (IOException e) {
			String m =
				"[Line Number : " + (lineNumber + 1) + "] I/O error occured in reading CSV File";
			logger.error(
					Helper.msg(
							10109005,
							m,
							odiFilename,
							name,
							fileName),
					e);
			throw PolicyExceptionFactory.createBindException(
					10109005,
					name,
					m,
					e);
		}
	}

	public void parse(InputStream is) throws OZBindException {
		try {
			// Marks the start for first(), with XMLResultSet's read limit, so it goes back while the
			// buffer still holds the start; the stream must support mark/reset, as the
			// BufferedInputStream of OZAbstractStatement.getStream does.
			input = is;
			is.mark(0);
			InputStreamReader r;
			// With no character set, the platform default charset decodes the bytes.
			if (StringUtil.isEmpty(characterSet))
				r = new InputStreamReader(is);
			else
				r = new InputStreamReader(is, characterSet);

			// In quoted mode OZStringReader splits fields and rows itself, with the BufferedReader
			// as its source; SetTokenRow is applied only for a non-empty line delimiter.
			if (hasQuoter) {
				reader = new BufferedReader(r);
				quoteReader = new OZStringReader(reader);
				quoteReader.SetQuoteProcess(true);
				quoteReader.SetTokenCol(fieldDelimiter);
				if (!StringUtil.isEmpty(lineDelimiter))
					quoteReader.SetTokenRow(lineDelimiter);
			} else {
				// Unquoted mode reads whole lines; a custom line delimiter switches to a
				// DelimitedLineReader built from its characters.
				if (StringUtil.isEmpty(lineDelimiter))
					reader = new BufferedReader(r);
				else
					reader = new DelimitedLineReader(r, lineDelimiter.toCharArray());
			}

			// readHeader leaves the reader positioned at the first data row, where next begins.
			readHeader();
		} catch (java.io.UnsupportedEncodingException e) {
			// On any failure the stream is closed before the bind exception is thrown, so the same
			// stream cannot be parsed again.
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException ee) {
				}
			}
			String m = "[Character Set : " + characterSet + "] Not support this character set";
			logger.error(
					Helper.msg(
							10109001,
							m,
							odiFilename,
							name,
							fileName),
					e);
			throw PolicyExceptionFactory.createBindException(
					10109001,
					name,
					m,
					e);
		} catch (IOException e) {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException ee) {
				}
			}

			String m =
				"[Line Number : " + (lineNumber + 1) + "] Occured I/O error in reading CSV File";
			logger.error(
					Helper.msg(10109002, m, odiFilename, name, fileName),
					e);
			throw PolicyExceptionFactory.createBindException(
					10109002,
					name,
					m,
					e);
		}
		catch (SQLException ex) {
            // This SQLException comes from a short or missing type row in readHeader and is
            // reported as a parse error.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ee) {
                }
            }

            String m =
                "[Line Number : " + (lineNumber + 1) + "] Occured Parse error in reading CSV File";
            logger.error(
                    Helper.msg(10109002, m, odiFilename, name, fileName),
                    ex);
            throw PolicyExceptionFactory.createBindException(
                    10109002,
                    name,
                    m,
                    ex);
        }
	}

	public void close() {
		try {
			// Closing the reader also closes the wrapped stream; this only works after parse has
			// created the reader.
			reader.close();
		} catch (IOException e) {
			logger.warn("CVSResultSet. Fail to close Inputstream", e);
		}
	}

	public boolean first() throws SQLException {
		try {
			// rewind reads the header again, and lineNumber then restarts at zero; any failure is
			// rethrown as an SQLException carrying the original exception's text.
			rewind();
			lineNumber = 0;
			return true;
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// A new metadata object is built on every call from the header names and types.
		return new ResultSetMetaSkeleton(fieldNames, fieldTypes);
	}

	public boolean next() throws SQLException {
		try {
			if (quoteReader != null) {
				Vector v = new Vector();
				++lineNumber;
				if (!quoteReader.ReadString(v))
					// end of file
					return false;

				// 마지막 라인에 빈 값 하나만 있는 경우 종료한다.
				if (v.size() == 1 && StringUtil.isEmpty((String)v.get(0)))
					return false;

				// A row shorter than the header is an error, while a longer row keeps its extra
				// values: with header a,b,c and row 1,2,3,4, currentValues has four elements and
				// getString(4) returns "4" even though only three names exist.
				if (v.size() < fieldCount) {
					String m =
						"[Line : "
							+ (lineNumber + 1)
							+ "] Need "
							+ fieldCount
							+ " values. But this line has only "
							+ v.size()
							+ " values";
					logger.error(m);
					throw new SQLException(m);
				} else if (v.size() > fieldCount) {
					currentValues = new String[v.size()];
				} else
					currentValues = new String[fieldCount];

				v.toArray(currentValues);
			} else {
				String currentLine = readLine();
				// In unquoted mode a blank or whitespace-only line ends the rows, so any lines
				// after it are never read.
				if (currentLine == null || currentLine.trim().equals("")) {
					return false;
				}

				// splitValues takes exactly fieldCount values, so extra values on the line are
				// dropped.
				currentValues = splitValues(currentLine, fieldCount);
			}
		} catch (IOException e) {
			String m =
				"[Line Number : " + (lineNumber + 1) + "] Occured I/O error in reading CSV File.";
			logger.error(m, e);
			throw new SQLException(m + " : " + e.getMessage());
		}
		return true;
	}

	public String getString(String columnName) throws SQLException {
		// Names match case-insensitively, and the first match wins.
		int i = findFieldIndex(columnName);
		if (i < 0) {
			throw new SQLException(
				"[Field Name : " + columnName + "] Can't find this field");
		}

		return getString(i + 1);
	}

	public String getString(int columnIndex) throws SQLException {
		// columnIndex is 1-based and not range-checked, so it must lie between 1 and the current
		// row's length. The null mark is compared with exact, case-sensitive equals, so with the
		// mark "null" the text "NULL" is returned unchanged.
		String value = currentValues[columnIndex - 1];
		if (hasNullMark) {
			lastWasNull = value.equals(nullMark);
			return lastWasNull ? null : value;
		}
		return value;
	}

	/**
	 * @return CSV line에 포함된 값들의 배열을 돌려준다.
	 */
	public String[] getValues() {
		// Returns the row array itself, not a copy; next assigns a new array rather than changing
		// this one.
		return currentValues;
	}

	/**
	 * @return CSV line에 포함된 이름들의 배열을 돌려준다.
	 */
	public String[] getNames() {
		return fieldNames;
	}

	public boolean wasNull() {
		return lastWasNull;
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		// Binary and large-object reads always throw, since every value here is text.
		throw new SQLException("Not support this method");
	}

	public Blob getBlob(String columnName) throws SQLException {
		throw new SQLException("Not support this method");
	}

	public Clob getClob(String columnName) throws SQLException {
		throw new SQLException("Not support this method");
	}

	/* 필드 값의 인용부호 처리 여부를 지정한다.
	 */
	public void setHasQuoter(boolean b) {
		hasQuoter = b;
	}

	private void readHeader() throws OZBindException, IOException, SQLException {
		// Quoted mode skips rows that are empty or hold one blank value until it finds the header,
		// checking each row it reads for end of input and for the checkError prefix.
		if (quoteReader != null) {
			boolean ret;
			Vector v = new Vector();
			do {
				ret = quoteReader.ReadString(v);
				if (!ret) {
					String m = "Fail to get field names. EOF encounted";
					logger.error(
							Helper.msg(
									10109003,
									m,
									odiFilename,
									name,
									fileName));
					throw PolicyExceptionFactory.createBindException(
							10109003,
							name,
							m);
				} else if (
					checkError != null
						&& !checkError.trim().equals("")
						&& v.size() == 1
						&& ((String) v.get(0)).startsWith(checkError)) {
					String m = "[" + ((String) v.get(0)) + "] Reported error by check error. ";
					logger.error(
							Helper.msg(
									10109004,
									m,
									odiFilename,
									name,
									fileName));
					throw PolicyExceptionFactory.createBindException(
							10109004,
							name,
							m);
				}
			} while (v.size() == 0
				|| (v.size() == 1 && ((String) v.get(0)).trim().length() == 0));

			// Duplicates are found by exact, case-sensitive comparison, so ID and id are both
			// accepted, and getString by either name then finds the first of them.
			Vector uniqueNames = new Vector();
			for (int i = 0; i < v.size(); i++) {
				String name = (String) v.get(i);
				if (uniqueNames.contains(name)) {
					String m = "Field Name[" + name + "] is duplicated.";
					logger.error(
							Helper.msg(
									10109000,
									m,
									odiFilename,
									this.name,
									fileName));
					throw PolicyExceptionFactory.createBindException(
							10109000,
							this.name,
							m);
				}
				uniqueNames.addElement(name);
			}
			fieldNames = new String[uniqueNames.size()];
			uniqueNames.copyInto(fieldNames);
			fieldCount = fieldNames.length;

			if (hasFieldType) {
				// The type row must have at least fieldCount values; a missing or short row raises
				// SQLException, which parse reports as a parse error.
				if (quoteReader.ReadString(v)) {
					if (v.size() < fieldCount) {
						String m =
							"[Line : "
								+ (lineNumber + 1)
								+ "] Need "
								+ fieldCount
								+ " values. But this line has only "
								+ v.size()
								+ " values";
						logger.error(m);
						throw new SQLException(m);
					}
					fieldTypes = new String[fieldCount];
					v.toArray(fieldTypes);
				} else {
					String m =
						"[Line : "
							+ (lineNumber + 1)
							+ "] Need "
							+ fieldCount
							+ " values. But this line has only "
							+ v.size()
							+ " values";
					logger.error(m);
					throw new SQLException(m);
				}
			} else {
				// Without a type row every field is typed VARCHAR.
				fieldTypes = new String[fieldCount];
				for (int i = 0; i < fieldCount; i++)
					fieldTypes[i] = "VARCHAR";
			}
		} else {
			String line;
			// Unquoted mode skips blank lines, checking each line for end of input and for the
			// checkError prefix, which here matches any line that starts with it.
			do {
				line = readLine();
				if (line == null) {
					String m = "Fail to get field names. EOF encounted";
					logger.error(
							Helper.msg(
									10109003,
									m,
									odiFilename,
									name,
									fileName));
					throw PolicyExceptionFactory.createBindException(
							10109003,
							name,
							m);
				} else if (
					checkError != null
						&& !checkError.trim().equals("")
						&& line.startsWith(checkError)) {
					String m = "[" + line + "] Reported error by check error. ";
					logger.error(
							Helper.msg(
									10109004,
									m,
									odiFilename,
									name,
									fileName));
					throw PolicyExceptionFactory.createBindException(
							10109004,
							name,
							m);
				}
			} while (line.trim().length() == 0);

			// Only the header line as a whole is trimmed, so spaces next to inner delimiters stay
			// part of the names.
			fieldNames = splitHeader(line.trim());
			fieldCount = fieldNames.length;

			if (!hasFieldType) {
				fieldTypes = new String[fieldCount];
				for (int i = 0; i < fieldCount; i++)
					fieldTypes[i] = "VARCHAR";
			} else {
				line = readLine();
				// The type line is split like a data line: it needs at least fieldCount values,
				// and any extras are ignored.
				fieldTypes = splitValues(line, fieldCount);
			}
		}
	}

	private String[] splitHeader(String input) throws OZBindException {
		Vector names = new Vector();

		int inputLength = input.length();
		int start = 0;
		// Splits at every fieldDelimiter and keeps empty names between adjacent delimiters, but a
		// trailing delimiter adds none, e.g. "a,,b," gives a, an empty name and b. A repeated name
		// raises a bind exception.
		do {
			int end = input.indexOf(fieldDelimiter, start);
			if (end < 0)
				end = inputLength;
			String name = input.substring(start, end);
			if (names.contains(name)) {
				String m = "Field Name[" + name + "] is duplicated.";
				logger.error(
						Helper.msg(
								10109000,
								m,
								odiFilename,
								this.name,
								fileName));
				throw PolicyExceptionFactory.createBindException(
						10109000,
						this.name,
						m);
			}
			names.addElement(name);
			start = end + fieldDelimiter.length();
		} while (start < inputLength);

		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	private String[] splitValues(String input, int count) throws SQLException {
		int inputLength = input.length();
		int start = 0;
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			// Takes count values from left to right; running out raises SQLException, while a
			// trailing delimiter yields one empty value. With count 2, "a,b,c" gives a and b, "a,"
			// gives a and an empty string, and "a" alone fails at the second value because start 2
			// exceeds length 1.
			if (start > inputLength) {
				String m =
					"[Line : "
						+ (lineNumber + 1)
						+ "] Need "
						+ count
						+ " values. But this line has only "
						+ i
						+ " values";
				logger.error(m);
				throw new SQLException(m);
			}
			int end = input.indexOf(fieldDelimiter, start);
			if (end < 0)
				end = inputLength;
			result[i] = input.substring(start, end);
			start = end + fieldDelimiter.length();
		}

		return result;
	}

	private String readLine() throws IOException {
		String line = reader.readLine();
		// lineNumber is incremented even when end of input returns null.
		++lineNumber;
		return line;
	}

	private int findFieldIndex(String columnName) {
		if (columnName == null) {
			// A null name throws instead of returning -1.
			throw new RuntimeException("OZ Ineternal Error. Name is null");
		}
		for (int i = 0; i < fieldCount; i++) {
			if (columnName.equalsIgnoreCase(fieldNames[i])) {
				return i;
			}
		}
		return -1;
	}

	public static void main(String[] args) {

		// Timing harness that parses a fixed local file twenty times with a type row and a comma
		// delimiter, reads every value by column name, and prints the elapsed milliseconds and the
		// number of values read.
		CSVResultSet rs = new CSVResultSet("test");
		rs.setHasFieldType(true);
		rs.setFieldDelimeter(",");
		rs.setNullMark("null");
		rs.setCharacterSet("");

		try {
			long st = new Date().getTime();
			long count = 0;

			for (int i = 0; i < 20; i++) {
				rs.parse(new FileInputStream("c:/data.csv"));
				String r = "";
				ResultSetMetaData meta = rs.getMetaData();
				int colCount = meta.getColumnCount();
				while (rs.next()) {
					for (int col = 1; col <= colCount; col++) {
						r = rs.getString(meta.getColumnName(col));
						count++;
					}
				}
			}

			System.out.println("time: " + (new Date().getTime() - st) + ":" + count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
