package oz.dm.meta;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import oz.util.StringUtil;

/**
 * Reads a file line by line and splits it into columns.
 */
public class OZStringReader {
	/**
	 * Each ReadString call returns one row, split into columns by tokenCol.
	 */
	private Reader reader;
	/**
	 * Number of chars in carry: a trailing reference cut off at the end of a read, put back at the
	 * front of the next one.
	 */
	private int pending;
	private char [] carry  = new char[16];
	private char [] buffer = new char[1024 ];
	private OZStringBuffer lineBuffer = new OZStringBuffer();

	private boolean eof;
	private int rowStart;
	private int scanPos;
	/**
	 * With a multi-char tokenRow this counts how many of its chars have matched so far.
	 */
	private int newlineState; // 0:not in newline 1:\r 2:\n

	private String tokenRow = "";
	private String tokenCol = "";

	private String errorStart = "";

	private boolean quoteProcess;
	private boolean ignoreEmptyRow;
	public OZStringReader(Reader reader) {
		resetState();
		this.reader = reader;
	}

	private void resetState() {
		tokenRow = "";
		// The column delimiter defaults to a tab.
		tokenCol = "\t";
		errorStart = "";

		eof = false;
		rowStart = 0;
		scanPos = 0;
		newlineState = 0;
		pending = 0;
		
		quoteProcess = false;	
		ignoreEmptyRow = false;
	}

	/**
	 * Clears only the scan position; delimiters and options set earlier are kept.
	 */
	public void reSet() {
		eof = false;
		rowStart = 0;
		scanPos = 0;
		newlineState = 0;
		pending = 0;
	}

	/*
	 * 아래 함수는 " 기호가 있을 경우에 이를 바로 데이터로 처리할 건지,
	 * 아니면 눌러 붙은 데이터로 처리할 것인지를 결정. true이면 눌러진 데이터로 처리하고, false이면 바로 데이터로 처리
	 * 즉, quoteProcess 값이 true인 경우에는 ,(column delimiter) 가 " " 사이에 나오면 이를 무시한다.(data의 일부로 처리한다)
	 * */
	public void SetQuoteProcess(boolean quoteProcess) {
		this.quoteProcess = quoteProcess;
	}
	/*
	 * 아래 함수는 row delimiter가 연속으로 나오는 경우 이를 무시할 지
	 * 아니면 empty row로 처리할 것인지를 결정
	 * true이면 무시하고, false이면 empty row
	 * */
	public void SetIgnoreEmptyRow(boolean ignoreEmptyRow) {
		this.ignoreEmptyRow = ignoreEmptyRow;
	}

	public void SetTokenRow(String tokenRow) {
		// LINEFEED selects newline mode, where \n, \r and \r\n each end a row.
		if (tokenRow.equals("LINEFEED")) {
			this.tokenRow = "";
			return;
		}

		this.tokenRow = tokenRow;
		this.tokenRow = CharacterReferences(this.tokenRow);
	}

	/**
	 * An empty tokenRow means newline mode, so it is reported as \n.
	 */
	public String GetTokenRow() {
		if (tokenRow.length()==0) {
			return "\n";
		} else {
			return this.tokenRow;
		}
	}

	public void SetTokenCol(String tokenCol) {
		this.tokenCol = tokenCol;
		this.tokenCol = CharacterReferences(this.tokenCol);
	}

	public void SetErrorStart(String errorStart) {
		this.errorStart = errorStart;
		this.errorStart = CharacterReferences(this.errorStart);
	}

	/**
	 * Decodes the character references (&#..;, &#x..;, lt, gt, amp, quot)
	 * in the input string and returns it.
	 *
	 * @param s
	 * @return
	 */
	public static String CharacterReferences(String s) {
		OZStringBuffer buffer = new OZStringBuffer();
		
		// A trailing reference left unfinished is copied through as literal text, so for example
		// "a&lt" stays "a&lt".
		int end = decodeReferences(s.toCharArray(), s.length(), buffer);
		if (end >= 0) {
			buffer.append(s.substring(end));
		}
		return buffer.toString();
	}

	// 16진수 문자의 값을 반환한다. 16진수 문자가 아니면 -1
	private static byte hexDigitValue(byte b) {
		switch (b) {
		case '0': return 0;
		case '1': return 1;
		case '2': return 2;
		case '3': return 3;
		case '4': return 4;
		case '5': return 5;
		case '6': return 6;
		case '7': return 7;
		case '8': return 8;
		case '9': return 9;
		case 'a': case 'A': return 10;
		case 'b': case 'B': return 11;
		case 'c': case 'C': return 12;
		case 'd': case 'D': return 13;
		case 'e': case 'E': return 14;
		case 'f': case 'F': return 15;
		default: return -1;
		}
	}

	private static int parseIntOrZero(String s) {
		if (s==null || s.length()==0) return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	// 디코딩한 문자를 aBuff에 쓰고, 끝에서 완결되지 않은 엔트리의 시작 위치를 반환한다. 없으면 -1
	private static int decodeReferences(char [] _buf, int _len, OZStringBuffer aBuff) {
		int lastOutputEnd = 0;
		int lastEntityFrom = -1;
		// &#x first sets 2 on the # and changes to 1 on the x.
		int entityType = 0;	// 0: 이름 엔트리, 2: &#, 1: &#x

		for (int i=0;i < _len;i++) {
			char ch=_buf[i];

			switch (ch) {
			case '#':
				if (lastEntityFrom >= 0 && lastEntityFrom+1==i)
					entityType = 2;
				break;
			case '&':
				lastEntityFrom = i;
				entityType = 0;
				break;
			case ';':
				if (lastEntityFrom >= 0) {
					if (lastEntityFrom > lastOutputEnd) {
						aBuff.write(_buf, lastOutputEnd, lastEntityFrom-lastOutputEnd);
					}
					lastOutputEnd = i+1;
					if (entityType == 2) {
						// An empty number as in "&#;" writes nothing; digits that do not parse
						// give char 0.
						if ((i - lastEntityFrom - 2) > 0) {
							aBuff.writeChar((char)parseIntOrZero(new String(_buf,lastEntityFrom+2,i-lastEntityFrom-2)));
						}
					} else if (entityType == 1) {	// x가 존재하면..
						if ((i - lastEntityFrom - 3) > 0) {	// hexNumber - &#x가 제거된 상태
							String _hexValue = new String(_buf,lastEntityFrom+3,i-lastEntityFrom-3);	// hexNumber
							char c;
							/**
							 * 1~4글자까지 지원 (2byte까지)
							 * 3글자이상은 4글자가 되도록 0으로 채움
							 */
							if (_hexValue.length() > 2) {
								// Only the last four hex digits count; "41" gives 0x41, and "263A"
								// gives 2*4096+6*256+3*16+10.
								char c1 = (char)(hexDigitValue((byte)_hexValue.charAt(_hexValue.length()-3)) * 16 * 16);
								if (_hexValue.length() == 4) {								
									c1 += (char)(hexDigitValue((byte)_hexValue.charAt(0)) * 16 * 16 * 16);
								}
								
								char c2 = (char)(hexDigitValue((byte)_hexValue.charAt(_hexValue.length() -2)) * 16);
								c = (char)(c1 + c2 + hexDigitValue((byte)_hexValue.charAt(_hexValue.length()-1)));
							} else {
								c = (char)hexDigitValue((byte)_hexValue.charAt(_hexValue.length()-1));
								if (_hexValue.length() == 2) {
									c += (hexDigitValue((byte)_hexValue.charAt(0)) * 16);
								}
							}
							
							aBuff.writeChar(c);
						}
					} else {
						int _entityLen = i - lastEntityFrom - 1;	// & ~ ; 길이
						
						// Unknown names such as "&nbsp;" are dropped from the output.
						if (_entityLen > 1) {
							String v = new String(_buf,lastEntityFrom+1,i-lastEntityFrom-1);
							
							if (v.equals("lt")) {
								aBuff.writeChar('<');
							} else
							if (v.equals("gt")) {
								aBuff.writeChar('>');
							} else
							if (v.equals("amp")) {
								aBuff.writeChar('&');
							} else
							if (v.equals("quot")) {
								aBuff.writeChar('"');
							}
						}

					}

				}
				lastEntityFrom = -1;
				entityType = 0;
				break;
			case 'x': case 'X':
				if (lastEntityFrom >= 0 && entityType == 2 && lastEntityFrom+2==i) {
					entityType = 1;
					break;
				}
				// 그 외에는 일반 문자로 처리
			default:
				if (entityType > 0) {
					if (entityType > 1) {
						// A decimal reference allows at most six digits after "&#".
						if (ch >= '0' && ch <= '9' && (i-lastEntityFrom-1) <= 7) {
							break;
						}
					} else {
						int _entityLen = i - lastEntityFrom-2;
						if (_entityLen <= 4 && ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'))) {
							break;
						}
					}
					entityType = 0;	// 유니코드를 표현한 앤트리의 형식을 벗어난 상태임
				} else if (lastEntityFrom >= 0 && (i - lastEntityFrom) <= 4) {
					break;
				}
				// 엔트리의 길이나 형식을 벗어난 경우
				lastEntityFrom = -1;
				break;
			}
		}

		if (lastEntityFrom >= 0) {
			if (lastEntityFrom > lastOutputEnd) {
				aBuff.write(_buf,lastOutputEnd,lastEntityFrom-lastOutputEnd);
			}
		} else {
			aBuff.write(_buf,lastOutputEnd,_len-lastOutputEnd);
		}
		// The caller keeps the text from this index on for the next read, because a reference may
		// go on past the buffer end.
		return lastEntityFrom;
	}

	public boolean IsEOF() {
		return this.eof;
	}

	/**
	 * Fills v with the columns of the next row and returns true; returns false with v empty at end
	 * of input. Throws IOException if a column starts with errorStart.
	 */
	public boolean ReadString(Vector v) throws IOException {

		if (eof) {
			v.clear();
			return false;
		}

		v.clear();
		int col_state = 0, error_state = 0;
		boolean error_is = false, ascii = false;
		boolean useQuote = false;
		int quoteState = -1;	// 1: 따옴표 안, 0: 따옴표가 닫힌 직후, -1: 따옴표 밖
		int quotePos = 0;
		String combineStr = null;
		
		// Newline mode is used when no row delimiter is set.
		if (this.tokenRow.length() == 0) {
			ascii = true;
		} 
			
		int length = 0;

		for(;;) {
			// Reads after any carried chars so they can be put back at the front of buffer.
			length = reader.read(buffer, pending, buffer.length - pending);

			if (length > 0) {
				if (pending > 0) {
					//pending 값을 복구함.
					System.arraycopy(carry, 0, buffer, 0, pending);
					length += pending;
					pending = 0;
				}

				int end = decodeReferences(buffer, length, lineBuffer);

				if (end >= 0) {
					pending = length - end;
					if (pending > 0) {
						System.arraycopy(buffer, end, carry, 0, pending);
					}
				}
			} else {
				if (pending > 0) {
					lineBuffer.write(carry, 0, pending);
					pending = 0;
				}
				//eof 이면서  쓰기 대기가 남았을 경우
				if (scanPos < lineBuffer.size()) {
					//nothing to do
				} else {
					//완전히 처리되고 마지막 멤버들 처리해야 함
					eof = true;
					newlineState=0;
					ascii=false;
					col_state = 0;	//컬럼 스테이트 0으로
					error_state = 0;
					// Input ending right after a row delimiter gives no extra empty row.
					if ( rowStart == scanPos && v.size() == 0 ) {
						v.clear();
						rowStart = scanPos;
						return false;
					}
					else {
						// quotePos > 0 means the column was quoted: the text between the quotes,
						// with "" turned into ", is joined with any text after the closing quote.
						if (quotePos > 0 && rowStart < scanPos) {
							String quotedText = lineBuffer.toStringRange(rowStart+1, quotePos-1);
							if (useQuote == true) {
								quotedText = StringUtil.replaceAllOccurrences(quotedText, "\"\"", "\""); // 위에서 담아 두었던 데이터
							}
							String afterQuote = lineBuffer.toStringRange(quotePos,lineBuffer.size()); // 그러고 나서 담을 데이터
							combineStr = quotedText+afterQuote;
							v.add(combineStr);
						} else {
							v.add(lineBuffer.toStringRange(rowStart,lineBuffer.size()));
						}
						rowStart = scanPos;
						if (error_is == true) {
							String tmpErrStr = (String)v.get(v.size() - 1);
							// The error text is the last column with the errorStart prefix
							// removed.
							throw new IOException(tmpErrStr.substring(errorStart.length()));
						}
						else {
							if (ignoreEmptyRow == true && v.size() == 1 && ((String)v.get(0)).length() ==0) {
								v.clear();
								return false;
							}
							return true;
						}
					}
				}
			}


			while (scanPos < lineBuffer.size()) {

				char c = lineBuffer.getChar(scanPos++);

				if (quoteProcess == true) {
					// Quote handling applies only when a quote is the first char of the segment
					// that starts at rowStart.
					if (rowStart == scanPos-1) {
						useQuote = false;
						quotePos = 0;
						if (c == '"') {
							quoteState = 1;
							continue;
						} else {
							quoteState = -1;
						}
					} else {
						if (c == '"') {
							if (quoteState == 1) {
								quoteState = 0;
								quotePos = scanPos;
							} else if (quoteState == 0) {
								// Two quotes in a row inside a quoted field stand for one literal
								// quote.
								quoteState = 1;
								useQuote = true;
								continue;
							} 
						} else {
							if (quoteState == 1) {
								continue;
							} else {
								quoteState = -1;
							}
						}
					}
				}

				if (ascii == true) {
					switch (c) {
					case '\n':
					case '\r':
						//row delimiter로 \r\n 을 쓸 경우에  \n을 무시함.
						if (newlineState == 1 && c == '\n') {
							//이전에 \r 이 왔을 경우에 \n은 skip함.
							newlineState = 2;
							rowStart=scanPos;
							break;
						}


						col_state = 0;	//컬럼 스테이트 0으로
						error_state = 0;
						if (quotePos > 0) {
							String quotedText = lineBuffer.toStringRange(rowStart+1, quotePos-1);
							if (useQuote == true) {
								quotedText = StringUtil.replaceAllOccurrences(quotedText, "\"\"", "\"");
							}
							String afterQuote = lineBuffer.toStringRange(quotePos, scanPos-1);
							combineStr = quotedText + afterQuote;
							v.add(combineStr);
						} else {
							v.add(lineBuffer.toStringRange(rowStart,scanPos-1));
						}
						
						rowStart=scanPos;
						// Once the row start passes 10 MB, the chars already used are dropped so
						// lineBuffer does not keep growing.
						if (rowStart > (10 * 1024 * 1024)) {
							lineBuffer.trimLeft(rowStart); // 이전 데이터는 다 지워버리고..
							scanPos = 0;
							rowStart=0;
						}
						
						if (error_is == true) {
							eof = true;
							String tmpErrStr = (String)v.get(v.size() - 1);
							throw new IOException(tmpErrStr.substring(errorStart.length()));
						} else {
							if (c == '\r') newlineState = 1;
							else newlineState=2;
							if (ignoreEmptyRow == true && v.size() == 1 && ((String)v.get(0)).length() ==0) {
								v.clear();
								// With ignoreEmptyRow an empty line is skipped and scanning goes
								// on to the next row.
								break;
							}
							return true;
						}
					default:
						newlineState=0;
						break;
					}
				} else {
					if (c == this.tokenRow.charAt(newlineState)) {
						//newline 문자열이 하나이상일때 그것의 처리를 위해서는 계속 비교해야 한다.
						newlineState++;
						if (newlineState == this.tokenRow.length()){
							newlineState = 0;
							col_state = 0;	//컬럼 스테이트 0으로
							error_state = 0;

							if (quotePos > 0) {
								String quotedText = lineBuffer.toStringRange(rowStart+1, quotePos-1);
								if (useQuote == true) {
									quotedText = StringUtil.replaceAllOccurrences(quotedText, "\"\"", "\"");
								}
								String afterQuote = lineBuffer.toStringRange(quotePos,scanPos-this.tokenRow.length());
								combineStr = quotedText+afterQuote;
								v.add(combineStr);
							} else {
								v.add(lineBuffer.toStringRange(rowStart,scanPos-this.tokenRow.length()));
							}
							
							rowStart=scanPos;
							
							if (rowStart > (10 * 1024 * 1024)) {
								lineBuffer.trimLeft(rowStart); // 이전 데이터는 다 지워버리고..
								scanPos = 0;
								rowStart=0;
							}
							
							if(error_is == true){
								eof = true;
								String tmpErrStr = (String)v.get(v.size() - 1);
								throw new IOException(tmpErrStr.substring(errorStart.length()));
							}
							else{
								if (ignoreEmptyRow == true && v.size() == 1 && ((String)v.get(0)).length() ==0) {
									v.clear();
									break;
								}
								
								return true;
							}
						}
					}
					else{
						// A partial match that fails starts again, and this char can begin a new
						// match. Overlapping delimiter patterns can still be missed.
						if(newlineState!=0){
							newlineState=0;
							if (c == this.tokenRow.charAt(newlineState))
								newlineState++;
						}
					}
				}
				if (c == this.tokenCol.charAt(col_state)) {
					//컬럼 구분 문자열이 하나이상일때 그것의 처리를 위해서는 계속 비교해야 한다.
					col_state++;
					if (col_state == this.tokenCol.length()){
						newlineState = 0;
						col_state = 0;
						error_state = 0;
						
						if (quotePos > 0) {
							String quotedText = lineBuffer.toStringRange(rowStart+1, quotePos-1);
							if (useQuote == true) {
								quotedText = StringUtil.replaceAllOccurrences(quotedText, "\"\"", "\"");
							}
							String afterQuote = lineBuffer.toStringRange(quotePos, scanPos-this.tokenCol.length());
							combineStr = quotedText+afterQuote;
							v.add(combineStr);
						} else {
							v.add(lineBuffer.toStringRange(rowStart,scanPos-this.tokenCol.length()));
						}
						
						rowStart=scanPos;
						
						if (rowStart > (10 * 1024 * 1024)) {
							lineBuffer.trimLeft(rowStart); // 이전 데이터는 다 지워버리고..
							scanPos = 0;
							rowStart=0;
						}
					}
				}
				else{
					if(col_state!=0){
						col_state=0;
						if (c == this.tokenCol.charAt(col_state))
							col_state++;
					}
				}
				// errorStart only counts when it matches from the first char of the current
				// column.
				if ((scanPos - rowStart - 1 == error_state) && errorStart.length() > 0 &&
				    c == errorStart.charAt(error_state)) {
					error_state++;
					if (error_state == errorStart.length()) {
						error_state = 0;
						error_is = true;
					}
				}
			}
		}
	}
}
