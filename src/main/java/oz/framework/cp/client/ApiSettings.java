package oz.framework.cp.client;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;

/**
 * The request arguments that OZFrameworkApplicationAPI.SetDefaultValues keeps for FillAllDataSet.
 */
class ApiSettings
{
	/**
	 * These package-private fields are read and written directly. Unset ones keep Java defaults:
	 * null, false or 0.
	 */
	String odiName;
	String categoryName;
	Parameter[] parameters;
	boolean doCompress;
	boolean forceRefresh;
	int dmType;
	int fetchMode;
	MaxRowsOfSet[] maxRows;
	int cacheType;
}
