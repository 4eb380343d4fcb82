/*
 * Lists the display image of each scanner token kind, indexed by kind. Fixed tokens such as
 * keywords, operators and punctuation appear as quoted text, and token classes such as IDENTIFIER
 * appear as names in angle brackets. The array holds 137 entries, for kinds 0 to 136.
 */
package script.server;

/** 
 Token images of the script grammar, indexed by token kind.
*/
public interface ScriptParserConstants
{

	String[] NAMES =
	{
		"<EOF>",		// 0
		"\" \"",		// 1
		"\"\\t\"",		// 2
		"\"\\r\"",		// 3
		"\"\\f\"",		// 4
		"\"\\n\"",		// 5
		"\"//\"",		// 6
		"<token of kind 7>",	// 7
		"\"/*\"",		// 8
		"<SINGLE_LINE_COMMENT>",	// 9
		"\"*/\"",		// 10
		"\"*/\"",		// 11
		"<token of kind 12>",	// 12
		"\";\"",		// 13
		"\",\"",		// 14
		"\"(\"",		// 15
		"\")\"",		// 16
		"\"::\"",		// 17
		"\":\"",		// 18
		"\"{\"",		// 19
		"\"}\"",		// 20
		"\"else\"",		// 21
		"\"if\"",		// 22
		"\"while\"",		// 23
		"\"read\"",		// 24
		"\"write\"",		// 25
		"\"msgBox\"",		// 26
		"\"getsystem\"",		// 27
		"\"totalRowCount\"",		// 28
		"\"currentRowIndex\"",		// 29
		"\"getDate\"",		// 30
		"\"setDate\"",		// 31
		"\"parseDate\"",		// 32
		"\"formatDate\"",		// 33
		"\"formatNumber\"",		// 34
		"\"dateInterval\"",		// 35
		"\"dateRollAndGet\"",		// 36
		"\"dateAdd\"",		// 37
		"\"dbsum\"",		// 38
		"\"dbavg\"",		// 39
		"\"dbmax\"",		// 40
		"\"dbmin\"",		// 41
		"\"dbfreq\"",		// 42
		"\"dbstatistics\"",		// 43
		"\"getattr\"",		// 44
		"\"getcompattr\"",		// 45
		"\"getChartLabel\"",		// 46
		"\"getColPivot\"",		// 47
		"\"getRowPivot\"",		// 48
		"\"getSummary\"",		// 49
		"\"setmyself\"",		// 50
		"\"setattr\"",		// 51
		"\"setcompattr\"",		// 52
		"\"setChartLabel\"",		// 53
		"\"getglobal\"",		// 54
		"\"setglobal\"",		// 55
		"\"setLinkServer\"",		// 56
		"\"setLinkURL\"",		// 57
		"\"setLinkServlet\"",		// 58
		"\"setLinkParam\"",		// 59
		"\"setLinkOption\"",		// 60
		"\"setFieldData\"",		// 61
		"\"setQueryString\"",		// 62
		"\"isSpaceRemained\"",		// 63
		"\"setReportOption\"",		// 64
		"\"getdata\"",		// 65
		"\"getparam\"",		// 66
		"\"getchar\"",		// 67
		"\"setchar\"",		// 68
		"\"strcmp\"",		// 69
		"\"stricmp\"",		// 70
		"\"strstr\"",		// 71
		"\"strlen\"",		// 72
		"\"strlenb\"",		// 73
		"\"strtrim\"",		// 74
		"\"substr\"",		// 75
		"\"substrb\"",		// 76
		"\"strreplace\"",		// 77
		"\"strlower\"",		// 78
		"\"strupper\"",		// 79
		"\"strleft\"",		// 80
		"\"strright\"",		// 81
		"\"strshift\"",		// 82
		"\"strdouble\"",		// 83
		"\"abs\"",		// 84
		"\"acos\"",		// 85
		"\"asin\"",		// 86
		"\"atan\"",		// 87
		"\"atan2\"",		// 88
		"\"ceil\"",		// 89
		"\"cos\"",		// 90
		"\"exp\"",		// 91
		"\"floor\"",		// 92
		"\"log\"",		// 93
		"\"max\"",		// 94
		"\"min\"",		// 95
		"\"pow\"",		// 96
		"\"random\"",		// 97
		"\"sin\"",		// 98
		"\"sqrt\"",		// 99
		"\"tan\"",		// 100
		"\"true\"",		// 101
		"\"false\"",		// 102
		"\"=\"",		// 103
		"\"+\"",		// 104
		"\"-\"",		// 105
		"\"*\"",		// 106
		"\"/\"",		// 107
		"\"%\"",		// 108
		"\"&&\"",		// 109
		"\"||\"",		// 110
		"\"!\"",		// 111
		"\"&\"",		// 112
		"\"|\"",		// 113
		"\"^\"",		// 114
		"\"~\"",		// 115
		"\"==\"",		// 116
		"\"!=\"",		// 117
		"\"<\"",		// 118
		"\">\"",		// 119
		"\"<=\"",		// 120
		"\">=\"",		// 121
		"\"global\"",		// 122
		"\"int\"",		// 123
		"\"boolean\"",		// 124
		"\"string\"",		// 125
		"\"double\"",		// 126
		"\"Date\"",		// 127
		"\"null\"",		// 128
		"<LETTER>",		// 129
		"<DIGIT>",		// 130
		"<IDENTIFIER>",		// 131
		"<INTEGER_LITERAL>",		// 132
		"<FLOATING_POINT_LITERAL>",		// 133
		"<STRING_LITERAL>",		// 134
		"<FIDENTIFIER>",		// 135
		"<EXPONENT>",		// 136
	};

}
