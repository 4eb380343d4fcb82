/*
 * Integer and byte codes for data-module storage modes, fetch types, set-list kinds and usage
 * scope, with string conversion for the storage and fetch codes only.
 */
package oz.dm;

public final class DMConst
{
	public static final int DM_INVALID = -1;
	
	// Client side
	public static final int DM_CLIENT_USE_NORMAL     = 1;
	public static final int DM_CLIENT_USE_MEMORY     = 2;
	public static final int DM_CLIENT_USE_FILE       = 3;
	
	// fetch Type
	public static final String fetch_type_name[] = {"DM_CONCURRENT_FETCH","DM_BATCH_FETCH"};
	/**
	 * fetch_type_name is indexed by a fetch code minus this base: DM_BATCH_FETCH is 17, and 17 -
	 * 16 = 1 selects "DM_BATCH_FETCH".
	 */
	public static final int DM_FETCH_CONST_BASE		 = 16;	

	public static final int DM_CONCURRENT_FETCH      = DM_FETCH_CONST_BASE+0;
	public static final int DM_BATCH_FETCH           = DM_FETCH_CONST_BASE+1;	
	
	// Server Side
	public static final int DM_SERVER_USE_MEMORY     = 32;
	public static final int DM_SERVER_USE_FILE 		 = 33;
	
		
	/**
	 * These share the values 16 and 17 with the fetch codes, and REPORT, APPLICATION and ALL share
	 * 1 to 3 with the client codes, so the conversion methods cannot tell such pairs apart.
	 */
	public static final int REAL_TIME_SET_LIST		 = 16;
	public static final int BATCH_SET_LIST			 = 17;
	
		
	public static final int REPORT			 = 1;
	public static final int APPLICATION 	 = 2;
	public static final int ALL        		 = 3;
	public static final int NOT_DEFINED      = 0;
	
	/**
	 * Matching is exact and case-sensitive; only the seven storage and fetch names are recognised,
	 * any other string throws, and a null string fails on the first equals call.
	 */
	public static final int StringToConst(String s) throws Exception
	{
		if ( s.equals("DM_CLIENT_USE_MEMORY") )
			return DM_CLIENT_USE_MEMORY;
		if ( s.equals("DM_CLIENT_USE_FILE") )
			return DM_CLIENT_USE_FILE;
		if ( s.equals("DM_CLIENT_USE_NORMAL") )
			return DM_CLIENT_USE_NORMAL;
		
		if ( s.equals("DM_SERVER_USE_MEMORY") )
			return DM_SERVER_USE_MEMORY;
		if ( s.equals("DM_SERVER_USE_FILE") )
			return DM_SERVER_USE_FILE;

		if(s.equals("DM_CONCURRENT_FETCH") )
			return DM_CONCURRENT_FETCH;
		if(s.equals("DM_BATCH_FETCH") )
			return DM_BATCH_FETCH;

		throw new Exception("Error: unknwon DM const string: '"+s+"'");
	}
	
	/**
	 * Inverse of StringToConst over the same seven codes; a 1 meant as REPORT comes back as
	 * "DM_CLIENT_USE_NORMAL", and 16 always comes back as "DM_CONCURRENT_FETCH".
	 */
	public static final String ConstToString(int c) throws Exception
	{
		if ( c == DM_CLIENT_USE_MEMORY )
			return "DM_CLIENT_USE_MEMORY";
		if ( c == DM_CLIENT_USE_FILE )
			return "DM_CLIENT_USE_FILE";
		if ( c == DM_CLIENT_USE_NORMAL )
			return "DM_CLIENT_USE_NORMAL";
		
		if ( c == DM_SERVER_USE_MEMORY )
			return "DM_SERVER_USE_MEMORY";
		if ( c == DM_SERVER_USE_FILE )
			return "DM_SERVER_USE_FILE";

		if(c == DM_CONCURRENT_FETCH )
			return "DM_CONCURRENT_FETCH";
		if(c == DM_BATCH_FETCH )
			return "DM_BATCH_FETCH";

		throw new Exception("Error: unknwon DM const: "+c);
	}
	
	/**
	 * RTP_BASE + n is a constant expression whose value fits in a byte, so each code compiles
	 * without a cast; the codes run from 16 to 21, with EXCPT at 26.
	 */
	public static final byte RTP_BASE = 16;
    public static final byte DBS = RTP_BASE+0;
	public static final byte SBS = RTP_BASE+1;
    public static final byte IAR = RTP_BASE+2;
    public static final byte ALR = RTP_BASE+3;
    public static final byte SBC = RTP_BASE+4;
    public static final byte DBC = RTP_BASE+5;
    public static final byte EXCPT	= RTP_BASE+10;	
    
	public static final int RT_FACTOR = 16;
	
}
