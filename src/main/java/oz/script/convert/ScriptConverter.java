/*
 * Rewrites script text for a newer engine by running a fixed series of regex passes over the whole
 * string. Each pass rewrites the script left by the pass before it. The passes map attribute names
 * in setattr and getattr calls through mapAttributeName, put the group name in front of
 * #dataset.field# references and of literal arguments to getdata and the db aggregate calls, and
 * prefix the argument text of totalRowCount and currentRowIndex. Every pass scans with getMatch
 * from a moving index and edits through replaceFirstFrom. replaceFirstFrom leaves the change in
 * length in the static lengthDelta, and the pass reads it straight away to pick where the next
 * search starts.
 */
package oz.script.convert;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import script.client.QualifiedNames;

/**
 *  This class performs some modifications to produce
 *  correct scripts for current engine.
 *  <P>
 *  Attribute names used in "<B>setattr</B>" and "<B>getattr</B>" calls are mapped
 *  to their complete names.
 *  <P>
 *  Automatic changes :<BR>
 *  &nbsp;&nbsp; data reference.(#datasetname.fieldname#) --> #groupname.datasetname.fieldname#
 *  <BR>
 *  &nbsp;&nbsp; data reference.(getdata("datasetname.fieldname")) --> getdata("groupname.datasetname.fieldname")
 *  <BR>
 *  &nbsp;&nbsp; OZParam references become OZFormParam references.
 *
 */
public class ScriptConverter {

	/**
	 * Change in length made by the latest replaceFirstFrom call: result length minus input length,
	 * or 0 when the key was not found. convertScript zeroes it at the top of each loop iteration
	 * and adds it to the next search start, so an iteration that makes no edit does not pick up
	 * the previous call's delta.
	 */
	private static int lengthDelta = 0;

	/**
	 * Searches for subchars inside chars by trying each start position from search_from onward,
	 * and returns the first index where all characters match, or -1. Example: chars abcabd,
	 * subchars abd, from 0: positions 0, 1 and 2 fail and position 3 matches, so 3 is returned. An
	 * empty subchars matches at search_from itself, as long as search_from is not past the end.
	 */
	static int indexOfChars(char[] chars, char[] subchars, int search_from) {

		// Stops once fewer than subchars.length characters remain, so chars[j + search_from] never
		// reads past the end.
		while (search_from <= chars.length - subchars.length) {

			int j;
			for (j = 0; j < subchars.length; ++j) {
				// On the first mismatch the start moves one place right and the inner loop is left
				// early, so j stays below subchars.length and the test after the loop does not
				// return.
				if (chars[j + search_from] != subchars[j]) {
					search_from++;
					break;
				}
			}
			// Only a full pass of the inner loop leaves j equal to the key length.
			if (j == subchars.length)
				return search_from;
		}
		return -1;

	}

	/**
	 * Returns content with the first occurrence of key at or after index start replaced by value;
	 * text before start stays as it was, and if key is not found the text comes back unchanged.
	 * The length change is also stored in lengthDelta. Example: content getattr("bgc"), start 8
	 * (the quote), key bgc and value bgcolor give getattr("bgcolor") with lengthDelta 4. start
	 * must lie within 0..content.length(), since it goes to substring.
	 */
	public static String replaceFirstFrom(
		String content,
		int start,
		String key,
		String value) {

		int nOldLength = content.length();
		StringBuffer sb = new StringBuffer();
		// The search runs on the tail from start onward, so the indices found below are relative
		// to start, not to content.
		char[] testStringChars = content.substring(start).toCharArray();
		char[] keyChars = key.toCharArray();
		int nIndex = 0;
		int nPreviousIndex = nIndex;

		// Copies the prefix content[0, start) unchanged; nPreviousIndex is still 0 here, so it
		// serves as the offset and start serves as the count.
		if (start > 0)
			sb.append(
				new String(
					content.toCharArray(),
					nPreviousIndex,
					start));

		// nPreviousIndex is 0, so the key is looked for from the beginning of the tail.
		if ((nIndex = indexOfChars(testStringChars, keyChars, nPreviousIndex)) >= 0) {

			// Appends the tail text before the key, then the replacement, and moves past the key
			// so its characters are not copied.
			sb.append(new String(testStringChars, nPreviousIndex, nIndex - nPreviousIndex));
			sb.append(value);
			nPreviousIndex = nIndex + keyChars.length;

		}
		// When the key is missing, the whole tail is copied back from its start.
		if (nIndex < 0)
			nPreviousIndex = 0;

		sb.append(new String(testStringChars, nPreviousIndex, testStringChars.length - nPreviousIndex));

		// Positive when value is longer than key, negative when it is shorter, 0 when nothing was
		// replaced.
		lengthDelta = sb.length() - nOldLength;

		return new String(sb.toString());

	}

	/**
	 * Finds the quoted text that starts the argument list at from, or returns null when anything
	 * other than whitespace comes before the first double quote.
	 */
	private static REMatch getQuoteAfter(RE reQuote, String input, int from) {
		// Finds the next double quote at or after from, wherever it is, together with the
		// non-quote text that follows it.
		REMatch m = reQuote.getMatch(input, from);
		// Rejects the match and returns null when non-blank text lies between the parenthesis and
		// the quote: setattr(obj, "x") leaves the text obj, in that gap. setattr( "x") passes
		// because the gap is only a space. A null result from getMatch is returned as it is.
		if (m != null && input.substring(from, m.getStartIndex()).trim().length() > 0)
			return null;
		return m;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	/**
	 *  Convert script to newer version.
	 *  <P>
	 *  This method perform below actions.
	 *  <P>
	 *  <ul>
	 *  <li>map attribute names in setattr() and getattr() to their complete names.</li>
	 *  <li>change about data reference #datasetname.fieldname# --> #groupname.datasetname.fieldname#</li>
	 *  <li>getdata("dataSetName.fieldName") --> getdata("groupName.dataSetName.fieldName")</li>
	 *  <li>same for totalRowCount(), currentRowIndex(), dbsum(), dbavg(), dbmax(), dbmin() and dbfreq().</li>
	 *  </ul>
	 *
	 */
	public static String convertScript(String inputScript, String groupName) throws REException {

		// setAttr("objectName")  -  setAttr	
		RE reSetAttributeSyntax = new RE("setattr[\\s]*\\(");
		REMatch matchSetAttribute = null;
		// The match starts at the first double quote found after the call's opening parenthesis
		// and runs up to, but not including, the closing quote. getQuoteAfter takes it only when
		// nothing but whitespace comes before it, that is when the first argument is a string.
		RE reAfterDoubleQuote = new RE("\"[^\"]*"); // syntax : "xyz" -> "xyz
		// Matches optional whitespace and then every character up to, but not including, the next
		// closing parenthesis; it may match nothing. It is used only for totalRowCount and
		// currentRowIndex, whose patterns already take in the opening quote, so the text it takes
		// includes the closing quote and any later arguments.
		RE valueOrDataBlock = new RE("[\\s]*[^)]*");
		REMatch matchAfterDoubleQuote = null;

		// Each pass below starts again from 0 on the script left by the previous pass, and moves
		// the index forward after each match so every call site is visited in order.
		int nSearchFromIndex = 0;
		// Attribute pass: each setattr( call whose first argument is a string literal gets that
		// name replaced by the full name from mapAttributeName.
		while ((matchSetAttribute = reSetAttributeSyntax.getMatch(inputScript, nSearchFromIndex)) != null) {
			// Cleared so that an iteration with no replacement resumes exactly at the match end.
			lengthDelta = 0; // replaceFirstFrom() sets lengthDelta

			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchSetAttribute.getEndIndex());
			// findout between "" and replace to mapped string  

			if (matchAfterDoubleQuote != null) {
				// The name is the match without its opening quote. The value argument is a run of
				// spaces, so the branches of mapAttributeName that read the value set nothing.
				// Only element 0 is used: the full name, or the input unchanged.
				String mappingName =
					mapAttributeName(
						matchAfterDoubleQuote.toString().substring(1),
						"                    ")[0];

				// replaceFirstFrom( inputstring, from, original, new string)
				inputScript =
					replaceFirstFrom(
						inputScript,
						matchAfterDoubleQuote.getStartIndex(),
						matchAfterDoubleQuote.toString().substring(1),
						mappingName);
			}

			// The edit lies after the match end, so adding lengthDelta moves the start by the
			// change in name length. Example: setattr("bordercol") becomes setattr("bordercolor")
			// with lengthDelta 2, and the search resumes at 8 + 2 = 10, inside the new name, so
			// this call is not found again.
			nSearchFromIndex = matchSetAttribute.getEndIndex() + lengthDelta; // lengthDelta is a static variable.

		} // setattr() can be over 2.        

		// getAttr("objectName" ...    -   getAttr()

		RE reGetAttributeSyntax = new RE("getattr[\\s]*\\(");
		REMatch matchGetAttribute = null;
		nSearchFromIndex = 0;
		// Same scan as the setattr pass, run over its output.
		while ((matchGetAttribute = reGetAttributeSyntax.getMatch(inputScript, nSearchFromIndex)) != null) {
			lengthDelta = 0;
			// getQuoteAfter returns null for a call such as getattr(name, "x"), whose first
			// argument is not a literal, and that call is left as it is.
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchGetAttribute.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				// Example: getattr("datas") maps through position 4 (s) to datasetname, with
				// lengthDelta 6. An unknown name such as x comes back as it is, so the text is
				// rewritten with itself.
				String mappingName =
					mapAttributeName(
						matchAfterDoubleQuote.toString().substring(1),
						"                    ")[0];

				inputScript =
					replaceFirstFrom(
						inputScript,
						matchAfterDoubleQuote.getStartIndex(),
						matchAfterDoubleQuote.toString().substring(1),
						mappingName);
			}

			// Resumes at 8 + 6 = 14 in the example, inside the rewritten name.
			nSearchFromIndex = matchGetAttribute.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta

		} // getattr() can be over 2.        

		// Matches a # and everything after it up to, but not including, the next # or the end of
		// the script. The closing # is not part of the match, which is why one is appended below
		// and why the resume index adds 1.
		RE reOuterDataBlock = new RE("#[^#]*");
		REMatch matchOuterDataBlock = null;

		nSearchFromIndex = 0;
		// Reference pass: each #dataset.field# reference outside a string gets the group name put
		// in front.
		while ((matchOuterDataBlock = reOuterDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {
			lengthDelta = 0;

			// add last character to parse easily
			// syntax : #datasetname.fieldname#
			//          <-------------------->

			String matchString = matchOuterDataBlock.toString() + "#"; //(# is end character)

			// Looks for a double quote anywhere after the opening #; such a block is treated as
			// lying inside a string literal.
			int nInvalidMarkIndex = matchString.substring(1, matchString.length()).indexOf("\"");
			if (nInvalidMarkIndex > -1) { // references inside of a string are skipped.

				// Resumes at this match's end, that is at the next #, which is then read as an
				// opening #. Example: in "a#b" + #ds.f# the block #b" + is skipped and the scan
				// starts again at #ds.f.
				nSearchFromIndex = matchOuterDataBlock.getEndIndex();
				continue;
			}

			// matchString always ends with the appended #, so length 2 means nothing stood between
			// the marks: ##, or a lone # at the end of the script.
			if (matchString.trim().length() <= 2) {
				// Do not allow 2 size string. like ##.

			} else {

				// The name between the marks is split by QualifiedNames.splitQualifiedName; only
				// segments 0 and 1 are used, as data set and field.
				String[] sSegments =
					QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both #
				// A missing or empty segment leaves the reference untouched, but the scan still
				// moves past it.
				if ((sSegments[0] == null)
					|| (sSegments[1] == null)
					|| (sSegments[0].length() <= 0)
					|| (sSegments[1].length() <= 0)) {
					// incomplete reference. keep it.
				} else {
					// When segment 0 is OZParam, the reference is rebuilt as #OZFormParam.<segment
					// 1># with no group name; when it is OZSystem, the reference is left as it is.
					if (sSegments[0].equals("OZParam")) {

						String dataSetName = "OZFormParam";
						String fieldName = sSegments[1];
						// The key includes the appended #, so when the script ends without a
						// closing # the key is not found, replaceFirstFrom changes nothing and
						// lengthDelta stays 0.
						inputScript =
							replaceFirstFrom(
								inputScript,
								matchOuterDataBlock.getStartIndex(),
								matchString,
								"#" + dataSetName + "." + fieldName + "#");
					} else if (sSegments[0].equals("OZSystem")) {
						// not change.
					} else {
						// Any other reference gets the group name in front: with group g, segments
						// ds and f are written back as #g.ds.f#.
						String dataSetName = sSegments[0];
						String fieldName = sSegments[1];
						inputScript =
							replaceFirstFrom(
								inputScript,
								matchOuterDataBlock.getStartIndex(),
								matchString,
								"#" + groupName + "." + dataSetName + "." + fieldName + "#");
					}
				}
			}

			// The match ends at the closing #, which has moved by lengthDelta; adding 1 steps past
			// it so it is not read as a new opening mark. Example: #ds.f# at index 0 with group g
			// has match end 5 and new text #g.ds.f#, delta 2, so the scan resumes at 8, just after
			// the new closing # at 7.
			nSearchFromIndex = matchOuterDataBlock.getEndIndex() + lengthDelta + 1; // replaceFirstFrom() can change lengthDelta

		}

		//	double quote case getData("")

		RE reDataBlock = new RE("getdata[\\s]*\\(");
		REMatch matchDataBlock = null;

		nSearchFromIndex = 0;
		// getdata pass: a string literal that opens the argument list is treated as a data
		// reference and rewritten like the # references, but kept inside quotes.
		while ((matchDataBlock = reDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			// Only a literal string directly starting the argument list is taken.
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {

				// The quote match stops before the closing quote, so one is appended, and the key
				// then covers the whole literal with its quotes. If the script has no closing
				// quote, that key is not found and the text stays unchanged.
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily

				if (matchString.trim().length() <= 2) {
					// Do not allow 2 size string. like ""
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							// The key search starts at the beginning of the getdata name. Only the
							// call name, the parenthesis and blanks stand before the literal, and
							// none of them is a quote, so the first occurrence found is the
							// argument itself.
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							// Example: getdata("ds.f") with group g, where the name splits into ds
							// and f, becomes getdata("g.ds.f") with lengthDelta 2.
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			// The end of getdata( lies before the edit, so with a growing literal the shifted
			// start lands inside it and the same call is not matched again.
			nSearchFromIndex = matchDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// totalRowCount("data reference")

		RE reTotalRowCountBlock = new RE("totalRowCount[\\s]*\\([\\s]*\"");
		REMatch matchTotalRowCount = null;

		nSearchFromIndex = 0;
		// totalRowCount pass: the pattern takes in the call name, the parenthesis and the opening
		// quote, so the argument text starts at the match end.
		while ((matchTotalRowCount = reTotalRowCountBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			// Takes everything from just after the opening quote up to the next ). For
			// totalRowCount("ds") that is ds" with the closing quote included.
			matchAfterDoubleQuote = valueOrDataBlock.getMatch(inputScript, matchTotalRowCount.getEndIndex());

			if (matchAfterDoubleQuote != null) {

				String matchString = matchAfterDoubleQuote.toString();

				// A match of only blanks, as in totalRowCount(" ), leaves the call unchanged.
				if (matchString.trim().length() <= 0)
					// Do not allow empty string.
					{
				} else {
					// The whole text taken is prefixed with the group name, without splitting it
					// and without the OZParam or OZSystem cases. With group g, totalRowCount("ds")
					// becomes totalRowCount("g.ds"), and totalRowCount("ds", 1) becomes
					// totalRowCount("g.ds", 1).
					String fieldName = matchString;
					if (fieldName != null) {
						inputScript =
							replaceFirstFrom(
								inputScript,
								matchTotalRowCount.getStartIndex(),
								matchString,
								groupName + "." + fieldName);
					}
				}
			} // if(matchAfterDoubleQuote != null)

			// Resumes just after the opening quote, moved by the length of the added prefix.
			nSearchFromIndex = matchTotalRowCount.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// currentRowIndex("data reference")

		RE reCurrentRowIndexBlock = new RE("currentRowIndex[\\s]*\\([\\s]*\"");
		REMatch matchCurrentRowIndex = null;

		nSearchFromIndex = 0;
		// currentRowIndex pass: same steps as totalRowCount, so with group g currentRowIndex("ds")
		// becomes currentRowIndex("g.ds").
		while ((matchCurrentRowIndex = reCurrentRowIndexBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			// Reset so that a call with a blank argument resumes at its own match end.
			lengthDelta = 0;
			matchAfterDoubleQuote = valueOrDataBlock.getMatch(inputScript, matchCurrentRowIndex.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				String matchString = matchAfterDoubleQuote.toString();
				// Blank-only text, which valueOrDataBlock yields when ) follows directly after
				// blanks, is skipped.
				if (matchString.trim().length() <= 0)
					// Do not allow empty string.
					{
				} else {
					String fieldName = matchString;
					if (fieldName != null) {
						inputScript =
							replaceFirstFrom(
								inputScript,
								matchCurrentRowIndex.getStartIndex(),
								matchString,
								groupName + "." + fieldName);
					}
				}
			} // if(matchAfterDoubleQuote != null)

			nSearchFromIndex = matchCurrentRowIndex.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// DbSum("data reference")

		RE reDbSumDataBlock = new RE("dbsum[\\s]*\\(");
		REMatch matchDbSumDataBlock = null;

		nSearchFromIndex = 0;
		// dbsum pass: the same steps as the getdata pass, applied to dbsum( calls.
		while ((matchDbSumDataBlock = reDbSumDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			// Accepts dbsum( "ds.f") with blanks before the quote, but not dbsum(x, "ds.f"), whose
			// first argument is not a literal.
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDbSumDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily
				if (matchString.trim().length() <= 2)
					// Do not allow 2 size string. like ""
					{
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						// Example: dbsum("OZParam.p"), if split into OZParam and p, becomes
						// dbsum("OZFormParam.p") with lengthDelta 4 and no group name.
						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbSumDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							// Otherwise the literal is rebuilt from its two segments with the
							// group name in front.
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbSumDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			nSearchFromIndex = matchDbSumDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// DbAvg("data reference")

		RE reDbAvgDataBlock = new RE("dbavg[\\s]*\\(");
		REMatch matchDbAvgDataBlock = null;

		nSearchFromIndex = 0;
		// dbavg pass, with the same rules as dbsum.
		while ((matchDbAvgDataBlock = reDbAvgDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			// getQuoteAfter starts right after the parenthesis of dbavg(.
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDbAvgDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily
				if (matchString.trim().length() <= 2)
					// Do not allow 2 size string. like ""
					{
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						// A literal whose segment 0 is OZSystem reaches the empty branch below and
						// keeps its text, so lengthDelta stays 0.
						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbAvgDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbAvgDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			nSearchFromIndex = matchDbAvgDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// DbMax("data reference")

		RE reDbMaxDataBlock = new RE("dbmax[\\s]*\\(");
		REMatch matchDbMaxDataBlock = null;

		nSearchFromIndex = 0;
		// dbmax pass, with the same rules as dbsum.
		while ((matchDbMaxDataBlock = reDbMaxDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			// Zeroed each time because replaceFirstFrom is skipped for empty, OZSystem or
			// non-literal arguments, which would otherwise leave the previous call's delta in
			// place.
			lengthDelta = 0;
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDbMaxDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				// With dbmax("") the quote match is only the opening quote; appending one gives ""
				// of length 2, which the next test rejects.
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily

				if (matchString.trim().length() <= 2)
					// Do not allow 2 size string. like ""
					{
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbMaxDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbMaxDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			nSearchFromIndex = matchDbMaxDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// DbMin("data reference")

		RE reDbMinDataBlock = new RE("dbmin[\\s]*\\(");
		REMatch matchDbMinDataBlock = null;

		nSearchFromIndex = 0;
		// dbmin pass, with the same rules as dbsum.
		while ((matchDbMinDataBlock = reDbMinDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDbMinDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily
				if (matchString.trim().length() <= 2)
					// Do not allow 2 size string. like ""
					{
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbMinDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							// Example with group g: dbmin("ds.f") becomes dbmin("g.ds.f") when the
							// name splits into ds and f.
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbMinDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			nSearchFromIndex = matchDbMinDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// DBFreq("data reference")

		RE reDbFreqDataBlock = new RE("dbfreq[\\s]*\\(");
		REMatch matchDbFreqDataBlock = null;

		nSearchFromIndex = 0;
		// dbfreq pass, the last one, with the same rules as dbsum.
		while ((matchDbFreqDataBlock = reDbFreqDataBlock.getMatch(inputScript, nSearchFromIndex)) != null) {

			lengthDelta = 0;
			matchAfterDoubleQuote = getQuoteAfter(reAfterDoubleQuote, inputScript, matchDbFreqDataBlock.getEndIndex());

			if (matchAfterDoubleQuote != null) {
				String matchString = matchAfterDoubleQuote.toString() + "\""; // add last character to parse easily
				if (matchString.trim().length() <= 2)
					// Do not allow 2 size string. like ""
					{
				} else {
					String[] sSegments =
						QualifiedNames.splitQualifiedName(matchString.substring(1, matchString.length() - 1)); // Removes both "

					if (sSegments[0] != null) {

						if (sSegments[0].equals("OZParam")) {

							String dataSetName = "OZFormParam";
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbFreqDataBlock.getStartIndex(),
									matchString,
									"\"" + dataSetName + "." + fieldName + "\"");

						} else if (sSegments[0].equals("OZSystem")) {
							// not change.
						} else {
							String dataSetName = sSegments[0];
							String fieldName = sSegments[1];
							inputScript =
								replaceFirstFrom(
									inputScript,
									matchDbFreqDataBlock.getStartIndex(),
									matchString,
									"\"" + groupName + "." + dataSetName + "." + fieldName + "\"");
						}
					}
				}
			} // if(matchAfterDoubleQuote != null)

			// The loop ends when getMatch finds no further dbfreq( at or after the start index.
			nSearchFromIndex = matchDbFreqDataBlock.getEndIndex() + lengthDelta; // replaceFirstFrom() can change lengthDelta            
		}

		// The result has gone through every pass in order, and each pass saw the edits of the ones
		// before it.
		return inputScript;
	}

	/**
	 * Maps an attribute name to its full form by testing the characters at a few fixed positions
	 * instead of comparing whole strings, so any name sharing those characters gets the same
	 * result. Element 0 is the full name; element 1 is a value picked from op_val for a few
	 * attributes, otherwise null. Example: bordercol has b at 0 and c at 6, so it maps to
	 * bordercolor. A name too short for a tested position throws StringIndexOutOfBoundsException,
	 * which is caught below, so bgc comes back as bgc.
	 */
	private static String[] mapAttributeName(String op_att, String op_val) {
		String str[] = new String[2];
		str[0] = null;
		str[1] = null;

		try {
			// The first character picks the group: lowercase ones lead to compact names such as
			// fontcolor, capitals to forms such as Font Color.
			switch (op_att.charAt(0)) {
				case 'a' :
					// Position 5 tells andsymbol (m) from autosize (i).
					switch (op_att.charAt(5)) {
						case 'm' :
							str[0] = "andsymbol";
							break;
						case 'i' :
							str[0] = "autosize";
							break;
					} //end switch
					break;
				case 'b' :
					// Position 6: bgcolor has r, bordercolor c, bottomline l.
					switch (op_att.charAt(6)) {
						case 'r' :
							str[0] = "bgcolor";
							break;
						case 'c' :
							str[0] = "bordercolor";
							break;
						case 'l' :
							str[0] = "bottomline";
							break;
					} //endswitch 
					break;
				case 'c' :
					switch (op_att.charAt(1)) {
						case 'a' :
							str[0] = "caption";
							break;
						case 'r' :
							str[0] = "crlftolf";
							break;
						case 'h' :
							str[0] = "changeable";
							break;
						case 'l' :
							str[0] = "clip";
							break;
						case 'o' :
							str[0] = "columnname";
							break;
					}
					break;
				case 'd' :
					// Position 4 is r in downrelated, s in datasetname, and t in both datatype and
					// drawtype, which position 1 (a or r) then tells apart.
					switch (op_att.charAt(4)) {
						case 'r' :
							str[0] = "downrelated";
							break;
						case 't' :
							switch (op_att.charAt(1)) {
								case 'a' :
									str[0] = "datatype";
									break;
								case 'r' :
									str[0] = "drawtype";
									break;
							} //endswitch
							break;
						case 's' :
							str[0] = "datasetname";
					}
					break;
				case 'e' :
					switch (op_att.charAt(1)) {
						case 'n' :
							str[0] = "enable";
							break;
						case 'f' :
							str[0] = "effect";
							break;
						case 'x' :
							str[0] = "expression";
							break;
						case 'd' :
							str[0] = "editable";
							break;
					} //endswitch
					break;
				case 'f' :
					// Position 5: fontcolor and fillcolor have o there and are split by position
					// 1, where g also gives fontcolor; fontstyle and format both have t and are
					// split by position 3.
					switch (op_att.charAt(5)) {
						case 'o' :
							switch (op_att.charAt(1)) {
								case 'o' :
									str[0] = "fontcolor";
									break;
								case 'g' :
									str[0] = "fontcolor";
									break;
								case 'i' :
									str[0] = "fillcolor";
									break;
							} //end of switch
							break;
						case 'a' :
							str[0] = "fontname";
							break;
						case 'i' :
							str[0] = "fontsize";
							break;
						case 't' :
							switch (op_att.charAt(3)) {
								case 't' :
									str[0] = "fontstyle";
									break;
								case 'm' :
									str[0] = "format";
									break;
							} //endswitch
							break;
						case 'c' :
							str[0] = "framecolor";
							break;
						case 'n' :
							str[0] = "forcenewpage";
							break;
					}
					break;
				case 'h' :
					// This case has no break, so after this switch the i switch below also runs on
					// position 1. For halign and height (a, e) it matches nothing, and the name
					// set here stays.
					switch (op_att.charAt(1)) {
						case 'a' :
							str[0] = "halign";
							break;
						case 'e' :
							str[0] = "height";
							break;
					}
					// falls through to 'i'
				case 'i' :
					// imageurl and imagestyle share im and differ at position 5 (u or s).
					switch (op_att.charAt(1)) {
						case 'm' :
							switch (op_att.charAt(5)) {
								case 'u' :
									str[0] = "imageurl";
									break;
								case 's' :
									str[0] = "imagestyle";
									break;
							} // end of switch
							break;
						case 's' :
							str[0] = "is&indata";
							break;
					} //endswitch
					break;
				case 'l' :
					// Position 5: lastpageskip a, leftline i, leftpose o.
					switch (op_att.charAt(5)) {
						case 'a' :
							str[0] = "lastpageskip";
							break;
						case 'i' :
							str[0] = "leftline";
							break;
						case 'o' :
							str[0] = "leftpose";
							break;
					} //endswitch
					break;
				// Any name starting with m maps to movable, whatever follows.
				case 'm' :
					str[0] = "movable";
					break;
				case 'n' :
					// Position 2, after the shared no: b, t or f.
					switch (op_att.charAt(2)) {
						case 'b' :
							str[0] = "noborder";
							break;
						case 't' :
							str[0] = "notprintable";
							break;
						case 'f' :
							str[0] = "nofill";
							break;
					}
					break;
				case 'p' :
					// Position 5: printonly o, pageendstop n, paintallow a.
					switch (op_att.charAt(5)) {
						case 'o' :
							str[0] = "printonly";
							break;
						case 'n' :
							str[0] = "pageendstop";
							break;
						case 'a' :
							str[0] = "paintallow";
							break;
					}
					break;
				case 'r' :
					// Position 5: repeatnum t, rightrelated r, rightline l.
					switch (op_att.charAt(5)) {
						case 't' :
							str[0] = "repeatnum";
							break;
						case 'r' :
							str[0] = "rightrelated";
							break;
						case 'l' :
							str[0] = "rightline";
							break;
					}
					break;
				case 's' :
					switch (op_att.charAt(1)) {
						case 'p' :
							str[0] = "spacing";
							break;
						case 'h' :
							str[0] = "shrink";
							break;
						case 't' :
							str[0] = "stretch";
							break;
					}
					break;
				case 't' :
					// Position 3: toppose p, transparent n, topline l.
					switch (op_att.charAt(3)) {
						case 'p' :
							str[0] = "toppose";
							break;
						case 'n' :
							str[0] = "transparent";
							break;
						case 'l' :
							str[0] = "topline";
							break;
					}
					break;
				case 'w' :
					switch (op_att.charAt(1)) {
						case 'o' :
							str[0] = "wordwrap";
							break;
						case 'r' :
							str[0] = "wrapspace";
							break;
						case 'i' :
							str[0] = "width";
							break;
					}
					break;
				case 'v' :
					switch (op_att.charAt(1)) {
						case 'a' :
							str[0] = "valign";
							break;
						case 'i' :
							str[0] = "visible";
							break;
					}
					break;
				// A leading & is enough for &symbol.
				case '&' :
					str[0] = "&symbol";
					break;
				case 'F' :
					// Position 3 is t for Font, Font Color and Font Style, c for ForceNewPage, l
					// for Fill Color and m for Format.
					switch (op_att.charAt(3)) {
						case 't' :
							// Exactly Font is caught by its length before position 5 is read,
							// which would throw for it.
							if (op_att.length() == 4) {
								str[0] = "Font";
								break;
							}
							switch (op_att.charAt(5)) {
								case 'C' :
									str[0] = "Font Color";
									break;
								case 'S' :
									// For Font Style, element 1 gets a normalized style from
									// op_val. An empty op_val makes charAt(0) throw, which skips
									// setting element 0, so the name falls back to op_att.
									if (op_val.equals("BOLD&ITALIC"))
										str[1] = "Bold&Italic";
									else
										switch (op_val.charAt(0)) {
											case 'B' :
												str[1] = "Bold";
												break;
											case 'I' :
												str[1] = "Italic";
												break;
											case 'P' :
												str[1] = "Plain";
												break;
										}
									str[0] = "Font Style";
									break;
							}
							break;
						case 'c' :
							str[0] = "ForceNewPage";
							break;
						case 'l' :
							str[0] = "Fill Color";
							break;
						case 'm' :
							str[0] = "Format";
							break;
					}
					break;
				case 'S' :
					switch (op_att.charAt(1)) {
						case 'i' :
							str[0] = "Size";
							break;
						case 't' :
							str[0] = "Stop at Page End";
							break;
						case 'c' :
							str[0] = "Scale";
							break;
					}
					break;
				case 'L' :
					switch (op_att.charAt(1)) {
						case 'a' :
							str[0] = "Last Page Skip";
							break;
						case 'e' :
							// Left is caught by its length; longer names need L at position 4
							// (LeftLine), otherwise nothing is set.
							if (op_att.length() == 4) {
								str[0] = "Left";
								break;
							}
							if (op_att.charAt(4) == 'L')
								str[0] = "LeftLine";
							break;
						case 'i' :
							str[0] = "Line Spacing";
							break;
					}
					break;
				case 'T' :
					// Top is caught by length 3; other T names branch on position 3, and Tile
					// Position and Type, which both have e there, are split by position 1.
					if (op_att.length() == 3) {
						str[0] = "Top";
						break;
					}
					switch (op_att.charAt(3)) {
						case 't' :
							str[0] = "Text Direction";
							break;
						case 'l' :
							str[0] = "Title Gap";
							break;
						case 'L' :
							str[0] = "TopLine";
							break;
						case 'e' :
							switch (op_att.charAt(1)) {
								case 'i' :
									str[0] = "Tile Position";
									break;
								case 'y' :
									str[0] = "Type";
									break;
							}
							break;
					}
					break;
				case 'W' :
					switch (op_att.charAt(1)) {
						case 'i' :
							str[0] = "Width";
							break;
						case 'o' :
							str[0] = "Word Wrap";
							break;
					}
					break;
				case 'M' :
					switch (op_att.charAt(1)) {
						case 'o' :
							str[0] = "Movable";
							break;
						case 'a' :
							str[0] = "Margin";
							break;
					}
					break;
				case 'N' :
					str[0] = "No Fill";
					break;
				case 'H' :
					str[0] = "Height";
					break;
				case 'R' :
					switch (op_att.charAt(1)) {
						case 'a' :
							str[0] = "Ratio";
							break;
						case 'i' :
							str[0] = "RightLine";
							break;
						case 'e' :
							// Position 7 follows Region_: o, h or v.
							switch (op_att.charAt(7)) {
								case 'o' :
									str[0] = "Region_out_direction";
									break;
								case 'h' :
									str[0] = "Region_hgap";
									break;
								case 'v' :
									str[0] = "Region_vgap";
									break;
							}
							break;
					}
					break;
				case 'P' :
					str[0] = "Printing Scale";
					break;
				case 'A' :
					// Position 6: H in Align Horizontally, V in Align Vertically, z in AutoSize.
					switch (op_att.charAt(6)) {
						case 'H' :
							str[0] = "Align Horizontally";
							break;
						case 'V' :
							str[0] = "Align Vertically";
							break;
						case 'z' :
							str[0] = "AutoSize";
							break;
					}
					break;
				case 'B' :
					// Position 8 is the first character after BarCode_ for the bar code names, and
					// it also separates BottomLine (n) and Border Color (o).
					switch (op_att.charAt(8)) {
						case 'a' :
							str[0] = "BarCode_aprintscale";
							break;
						case 'd' :
							// Position 12, after BarCode_data: g for datagap, p for dataposition.
							switch (op_att.charAt(12)) {
								case 'g' :
									str[0] = "BarCode_datagap";
									break;
								case 'p' :
									str[0] = "BarCode_dataposition";
									break;
							}
							break;
						case 'h' :
							str[0] = "BarCode_halignment";
							break;
						case 'm' :
							str[0] = "BarCode_margin";
							break;
						case 'n' :
							str[0] = "BottomLine";
							break;
						case 'o' :
							str[0] = "Border Color";
							break;
						case 'r' :
							str[0] = "BarCode_ratio";
							break;
						case 's' :
							str[0] = "BarCode_scale";
							break;
						case 't' :
							// Position 9 is y only in BarCode_type. The title names fall to the
							// default and are split at position 13, g or p after BarCode_title,
							// with a and o also accepted.
							switch (op_att.charAt(9)) {
								case 'y' :
									str[0] = "BarCode_type";
									break;
								default :
									switch (op_att.charAt(13)) {
										case 'a' :
										case 'g' :
											str[0] = "BarCode_titlegap";
											break;
										case 'o' :
										case 'p' :
											str[0] = "BarCode_titleposition";
											break;
									}
									break;
							}
							break;
					}
					break;
				case 'C' :
					// Position 3: F, u, p and n pick CRLF to LF, Column Name, Clipping and
					// Changeable; r starts the Char names, s starts CrossTab, t is Caption.
					switch (op_att.charAt(3)) {
						case 'F' :
							str[0] = "CRLF to LF";
							break;
						case 'u' :
							str[0] = "Column Name";
							break;
						case 'p' :
							str[0] = "Clipping";
							break;
						case 'n' :
							str[0] = "Changeable";
							break;
						case 'r' :
							// Position 4 separates Character_Spacing (a) from the Chart_ names
							// (t).
							switch (op_att.charAt(4)) {
								case 'a' :
									str[0] = "Character_Spacing";
									break;
								case 't' :
									// Position 8 is the third character after Chart_: n for min, x
									// for max, i for unitofticks and origin, u for roundup and
									// roundoff, f for #ofticks, o for tooltip.
									switch (op_att.charAt(8)) {
										case 'n' :
											switch (op_att.charAt(11)) {
												case '1' :
													str[0] = "Chart_min_y1";
													break;
												case '2' :
													str[0] = "Chart_min_y2";
													break;
											}
											break;
										case 'x' :
											switch (op_att.charAt(11)) { // Chart_max looks like Chart_min
												case '1' :
													str[0] = "Chart_max_y1";
													break;
												case '2' :
													str[0] = "Chart_max_y2";
													break;
											}
											break;
										case 'i' :
											// Position 6, right after Chart_, splits unitofticks
											// (u) from origin (o); the axis digit is then read at
											// 19 or 14.
											switch (op_att.charAt(6)) {
												case 'u' :
													switch (op_att.charAt(19)) {
														case '1' :
															str[0] = "Chart_unitofticks_y1";
															break;
														case '2' :
															str[0] = "Chart_unitofticks_y2";
															break;
													}
													break;
												case 'o' :
													switch (op_att.charAt(14)) {
														case '1' :
															str[0] = "Chart_origin_y1";
															break;
														case '2' :
															str[0] = "Chart_origin_y2";
															break;
													}
													break;
											}
											break;
										case 'u' :
											// Position 11 is u in roundup and o in roundoff; the
											// axis digit sits at 15 or 16.
											switch (op_att.charAt(11)) {
												case 'u' :
													switch (op_att.charAt(15)) {
														case '1' :
															str[0] = "Chart_roundup_y1";
															break;
														case '2' :
															str[0] = "Chart_roundup_y2";
															break;
													}
													break;
												case 'o' :
													switch (op_att.charAt(16)) {
														case '1' :
															str[0] = "Chart_roundoff_y1";
															break;
														case '2' :
															str[0] = "Chart_roundoff_y2";
															break;
													}
													break;
											}
											break;
										case 'f' :
											switch (op_att.charAt(16)) {
												case '1' :
													str[0] = "Chart_#ofticks_y1";
													break;
												case '2' :
													str[0] = "Chart_#ofticks_y2";
													break;
											}
											break;
										case 'o' :
											// Position 16 is the third character after
											// Chart_tooltip_: w for rowpivot, l for colpivot, n
											// for contents, p for caption.
											switch (op_att.charAt(16)) {
												case 'w' :
													str[0] = "Chart_tooltip_rowpivot";
													break;
												case 'l' :
													str[0] = "Chart_tooltip_colpivot";
													break;
												case 'n' :
													str[0] = "Chart_tooltip_contents";
													break;
												case 'p' :
													str[0] = "Chart_tooltip_caption";
													break;
											}
											break;
									}
									break;
							}
							break;
						case 's' :
							// case CrossTab ...
							switch (op_att.charAt(9)) {
								// Position 9 follows CrossTab_: p, g or t.
								case 'p' :
									str[0] = "CrossTab_positionfixing";
									break;
								case 'g' :
									str[0] = "CrossTab_grouplisttype";
									break;
								case 't' :
									str[0] = "CrossTab_titlefixing";
									break;
							}
							break;
						case 't' :
							str[0] = "Caption";
							break;
					}
					break;
				case 'D' :
					// Only a at position 1 is handled; position 5 then holds the first letter of
					// the second word.
					switch (op_att.charAt(1)) {
						case 'a' :
							switch (op_att.charAt(5)) {
								case 'P' :
									str[0] = "Data Position";
									break;
								case 'S' :
									str[0] = "Data Set";
									break;
								case 'T' :
									// Data Type also normalizes its value by first letter: P, D,
									// S, E or N.
									switch (op_val.charAt(0)) {
										case 'P' :
											str[1] = "Parameter";
											break;
										case 'D' :
											str[1] = "Data";
											break;
										case 'S' :
											str[1] = "System";
											break;
										case 'E' :
											str[1] = "Expression";
											break;
										case 'N' :
											str[1] = "Normal";
											break;
									}
									str[0] = "Data Type";
									break;
								case 'r' :
									str[0] = "Draw Type";
							}
							break;
					}
					break;
				case 'E' :
					switch (op_att.charAt(1)) {
						case 'd' :
							str[0] = "Editable";
							break;
						case 'f' :
							str[0] = "Effect";
							break;
						case 'x' :
							str[0] = "Expression";
							break;
					}
					break;
				case 'I' :
					switch (op_att.charAt(1)) {
						case 'g' :
							str[0] = "Ignore New Page";
							break;
						case 'm' :
							str[0] = "Image Style";
							break;
						case 'n' :
							str[0] = "Invisible";
							break;
						case 's' :
							str[0] = "Is&inData";
							break;
					}
					break;
				case '#' :
					str[0] = "# of Repeat";
					break;
				case 'G' :
					// Position 10 of a Gantt_ name: t for headtype, weektype and startdate, which
					// position 6 then splits; y for todaylinestyle, a for enddate, n for
					// plannedbarstyle, s for timescale, b for taskbarstyle.
					switch (op_att.charAt(10)) {
						case 't' :
							switch (op_att.charAt(6)) {
								case 'h' :
									// Each Gantt_ branch maps the first letter of op_val to a
									// value name in element 1 before setting element 0; a letter
									// not listed leaves element 1 null.
									switch (op_val.charAt(0)) {
										case 'H' :
											str[1] = "Horizontal";
											break;
										case 'V' :
											str[1] = "Vertical";
											break;
									}
									str[0] = "Gantt_headtype";
									break;
								case 'w' :
									switch (op_val.charAt(0)) {
										case 'S' :
											str[1] = "Sun-Mon";
											break;
										case 'M' :
											str[1] = "Mon-Sun";
											break;
									}
									str[0] = "Gantt_weektype";
									break;
								case 's' :
									switch (op_val.charAt(0)) {
										case 'A' :
											str[1] = "Auto";
											break;
										case 'P' :
											str[1] = "Parameter";
											break;
										case 'S' :
											str[1] = "Setting";
											break;
									}
									str[0] = "Gantt_startdate";
									break;
							}
							break;
						case 'y' :
							switch (op_val.charAt(0)) {
								case 'D' :
									str[1] = "Default";
									break;
							}
							str[0] = "Gantt_todaylinestyle";
							break;
						case 'a' :
							switch (op_val.charAt(0)) {
								case 'A' :
									str[1] = "Auto";
									break;
								case 'P' :
									str[1] = "Parameter";
									break;
								case 'S' :
									str[1] = "Setting";
									break;
							}
							str[0] = "Gantt_enddate";
							break;
						case 'n' :
							switch (op_val.charAt(0)) {
								case 'D' :
									str[1] = "Default";
									break;
							}
							str[0] = "Gantt_plannedbarstyle";
							break;
						case 's' :
							switch (op_val.charAt(0)) {
								case 'Y' :
									str[1] = "Year";
									break;
								case 'Q' :
									str[1] = "Quarter";
									break;
								case 'M' :
									str[1] = "Month";
									break;
								case 'W' :
									str[1] = "Week";
									break;
								case 'D' :
									str[1] = "Day";
									break;
							}
							str[0] = "Gantt_timescale";
							break;
						case 'b' :
							switch (op_val.charAt(0)) {
								case 'S' :
									str[1] = "Separated";
									break;
								case 'U' :
									str[1] = "United";
									break;
							}
							str[0] = "Gantt_taskbarstyle";
							break;
					}
					break;
			} // switch
		} catch (Exception e) {
			// Reached when a tested position lies past the end of op_att or op_val; whatever was
			// set before the throw is kept.
			System.out.println("can't figure out complete attribute name of '" + op_att + "'");
		}

		// Names that are not recognized, or whose lookup failed, come back unchanged (an empty
		// name or x, for example), so element 0 is null only when op_att itself is null.
		if (str[0] == null)
			str[0] = op_att;
		return str;
	}
}
