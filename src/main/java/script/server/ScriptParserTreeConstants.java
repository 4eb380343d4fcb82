/*
 * Gives the display name of each syntax tree node kind, indexed by kind. ScriptNode keeps the id
 * it was built with as its kind and returns NAMES[kind] from toString. The array has 115 entries,
 * for kinds 0 to 114.
 */
package script.server;

/**
 *  Node names of the script syntax tree, indexed by node kind.
 *
 */
public interface ScriptParserTreeConstants
{

	/**
	 * The blank lines only group entries and do not change indices. The order must match the node
	 * ids that the parser passes to the ScriptNode constructors; inserting a name shifts every
	 * later kind and changes what toString prints. A kind outside 0 to 114 makes toString throw
	 * ArrayIndexOutOfBoundsException. Example: a node built with id 90 prints SOstrreplace, and
	 * one built with id 114 prints GetParam.
	 */
	String[] NAMES =
	{
		"CompilationUnit", 			// 0
		"void", 					// 1
		"Assignment", 				// 2
		"OrNode", 					// 3
		"AndNode", 					// 4
		"BitwiseOrNode",			// 5
		"BitwiseXorNode", 			// 6
		"BitwiseAndNode", 			// 7
		"EQNode", 					// 8
		"NENode", 					// 9
		"LTNode", 					// 10
		"GTNode",					// 11
		"LENode",					// 12
		"GENode", 					// 13
		"AddNode",					// 14
		"SubtractNode", 			// 15
		"MulNode", 					// 16
		"DivNode", 					// 17
		"ModNode", 					// 18
		"BitwiseComplNode", 		// 19
		"NotNode", 					// 20
		"MinusNode", 				// 21
		"Cast2IntNode", 			// 22
		"Cast2BooleanNode", 		// 23
		"Cast2StringNode", 			// 24
		"Cast2DoubleNode", 			// 25
		"Id", 						// 26
		"GlobalId", 				// 27
		"IntConstNode", 			// 28
		"DoubleConstNode", 			// 29
		"StringConstNode", 			// 30
		"TrueNode", 				// 31
		"FalseNode", 				// 32
		"NullNode", 				// 33
		"Block", 					// 34
		"StatementExpression", 		// 35
		"IfStatement", 				// 36
		"WhileStatement", 			// 37
		"ReadStatement", 			// 38
		"WriteStatement", 			// 39
		"MsgBox", 					// 40

		"SetMySelfStatement", 		// 41
		"SetAttrStatement", 		// 42
		"SetReportOptionStatement", // 43
		"SetCompAttrStatement", 	// 44
		"SetChartLabel", 			// 45
		"SetGlobalStatement", 		// 46
		"SetLinkServer", 			// 47
		"SetLinkURL", 				// 48
		"SetLinkServlet", 			// 49
		"SetLinkParam", 			// 50
		"SetLinkOption", 			// 51
		"Setfielddata", 			// 52
		"SetQueryString", 			// 53
		"IsSpaceRemained", 			// 54
		"GetSystem", 				// 55
		"TotalRowCount", 			// 56

		"CurrentRowIndex", 			// 57

		 "SetDate",					 // 58
		 "GetDate",					 // 59
		 "ParseDate",				 // 60
		 "FormatDate",				 // 61
		 "FormatNumber",			 // 62
		 "DateInterval",			 // 63
		 "DateAdd",					 // 64
		 "DateRollAndGet",			 // 65

		"GFsum", 					// 66
		"GFavg", 					// 67
		"GFmax", 					// 68
		"GFmin", 					// 69
		"GFfreq", 					// 70
		"GFstatistics", 			// 71
		"DBgetdata", 				// 72
		"GetGlobal", 				// 73
		"GetAttr", 					// 74
		"GetCompAttr", 				// 75
		"GetChartLabel",	 		// 76
		"GetColPivot",			 	// 77
		"GetRowPivot", 				// 78
		"GetSummary", 				// 79
		 "SOgetchar",				 // 80
		 "SOsetchar",				 // 81
		 "SOstrcmp",				 // 82
		 "SOstricmp",				 // 83
		 "SOstrstr",				 // 84
		 "SOstrlen",				 // 85
		 "SOstrlenb",				 // 86
		 "SOstrtrim",				 // 87
		 "SOsubstr",				 // 88
		 "SOsubstrb",				 // 89
		 "SOstrreplace",			 // 90
		 "SOstrlower",				 // 91
		 "SOstrupper",				 // 92
		 "SOstrleft",				 // 93
		 "SOstrright",				 // 94
		 "SOstrshift",				 // 95
		 "SOstrdouble",				 // 96
		"MFabs", 					// 97
		"MFacos", 					// 98
		"MFasin", 					// 99
		"MFatan", 					// 100
		"MFatan2", 					// 101
		"MFceil", 					// 102
		"MFcos", 					// 103
		"MFexp", 					// 104
		"MFfloor", 					// 105
		"MFlog", 					// 106
		"MFmax", 					// 107
		"MFmin", 					// 108
		"MFpow", 					// 109
		"MFrandom", 				// 110
		"MFsin", 					// 111
		"MFsqrt", 					// 112
		"MFtan", 					// 113
		"GetParam", 				// 114
	};

}
