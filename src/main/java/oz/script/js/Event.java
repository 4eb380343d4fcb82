/*
 * Maps integer codes for script hosts and script events to wrapper objects, display names and
 * result checks for the Mozilla Rhino scripting layer. Two code families live here: the This_
 * codes (1001 data module, 2xxx stores, 3xxx sets, 4xxx fields, 5xxx transactions), which
 * createWrapperClass turns into a new script object wrapping a host, and the EVENT_ codes, which
 * getEventDescription names through s_messages and evaluteResult uses to judge what a script
 * returned. The families share numbers, such as 1001 for both This_DataModule and
 * EVENT_DM_Functions, so a caller must know which family an int belongs to. Constructing an
 * instance loads the wrapper classes into static caches that later instances reuse.
 */
package oz.script.js;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.Scriptable;
import ozs.org.mozilla.javascript.ScriptableObject;

public class Event {
	/**
	 * Built anew for each instance, but each element first checks its static cache field and calls
	 * loadClass only while that field is null, so a class is looked up once and stored for later
	 * instances. A missing wrapper class makes the constructor throw NoClassDefFoundError.
	 */
	public Class[] This_Classes = {
			This_DataModuleClass == null ? (This_DataModuleClass = loadClass("oz.script.js.wrapper.This_DataModule")) : This_DataModuleClass,

			This_OZDBStoreClass == null ? (This_OZDBStoreClass = loadClass("oz.script.js.wrapper.This_OZDBStore")) : This_OZDBStoreClass,
			This_UDStoreClass == null ? (This_UDStoreClass = loadClass("oz.script.js.wrapper.This_UDStore")) : This_UDStoreClass,
			This_ShadowDataStoreClass == null ? (This_ShadowDataStoreClass = loadClass("oz.script.js.wrapper.This_ShadowDataStore")) : This_ShadowDataStoreClass,
			This_XMLExDataStoreClass == null ? (This_XMLExDataStoreClass = loadClass("oz.script.js.wrapper.This_XMLExDataStore")) : This_XMLExDataStoreClass,
			This_SAPDataStoreClass == null ? (This_SAPDataStoreClass = loadClass("oz.script.js.wrapper.This_SAPDataStore")) : This_SAPDataStoreClass,
			This_SOAPStoreClass == null ? (This_SOAPStoreClass = loadClass("oz.script.js.wrapper.This_SOAPStore")) : This_SOAPStoreClass,

			This_DBQuerySetClass == null ? (This_DBQuerySetClass = loadClass("oz.script.js.wrapper.This_DBQuerySet")) : This_DBQuerySetClass,
			This_UDSetClass == null ? (This_UDSetClass = loadClass("oz.script.js.wrapper.This_UDSet")) : This_UDSetClass,
			This_ShadowDataSetClass == null ? (This_ShadowDataSetClass = loadClass("oz.script.js.wrapper.This_ShadowDataSet")) : This_ShadowDataSetClass,
			This_XMLExDataSetClass == null ? (This_XMLExDataSetClass = loadClass("oz.script.js.wrapper.This_XMLExDataSet")) : This_XMLExDataSetClass,
			This_SAPDataSetClass == null ? (This_SAPDataSetClass = loadClass("oz.script.js.wrapper.This_SAPDataSet")) : This_SAPDataSetClass,

			This_OZDBMultiDataSetClass == null ? (This_OZDBMultiDataSetClass = loadClass("oz.script.js.wrapper.This_OZDBMultiDataSet")) : This_OZDBMultiDataSetClass,
			This_OZDBProcedureDataSetClass == null ? (This_OZDBProcedureDataSetClass = loadClass("oz.script.js.wrapper.This_OZDBProcedureDataSet")) : This_OZDBProcedureDataSetClass,

			This_XMLDataSetClass == null ? (This_XMLDataSetClass = loadClass("oz.script.js.wrapper.This_XMLDataSet")) : This_XMLDataSetClass,
			This_CSVDataSetClass == null ? (This_CSVDataSetClass = loadClass("oz.script.js.wrapper.This_CSVDataSet")) : This_CSVDataSetClass,
			This_DynamicDataSetClass == null ? (This_DynamicDataSetClass = loadClass("oz.script.js.wrapper.This_DynamicDataSet")) : This_DynamicDataSetClass,

			This_CalculatedFieldClass == null ? (This_CalculatedFieldClass = loadClass("oz.script.js.wrapper.This_CalculatedField")) : This_CalculatedFieldClass,
			This_DataFieldClass == null ? (This_DataFieldClass = loadClass("oz.script.js.wrapper.This_DataField")) : This_DataFieldClass,

			This_XMLExDataFieldClass == null ? (This_XMLExDataFieldClass = loadClass("oz.script.js.wrapper.This_XMLExDataField")) : This_XMLExDataFieldClass,

			This_CalculatedFieldExClass == null ? (This_CalculatedFieldExClass = loadClass("oz.script.js.wrapper.This_CalculatedFieldEx")) : This_CalculatedFieldExClass,

			This_OZTransactionClass == null ? (This_OZTransactionClass = loadClass("oz.script.js.wrapper.This_OZTransaction")) : This_OZTransactionClass,
			This_OZTransactionSetClass == null ? (This_OZTransactionSetClass = loadClass("oz.script.js.wrapper.This_OZTransactionSet")) : This_OZTransactionSetClass,

	};

	/**
	 * Host type codes, read by createWrapperClass; the thousands digit gives the group, so 2xxx
	 * are stores and 3xxx are sets.
	 */
	public final static int This_NOTDEFINE = 0;

	public final static int This_DataModule = 1001;

	public final static int This_OZDBStore = 2001;
	public final static int This_UDStore = 2002;
	/**
	 * Has no GroupStore wrapper of its own: createWrapperClass builds a This_ShadowDataStore for
	 * it.
	 */
	public final static int This_GroupStore = 2003;
	public final static int This_XMLExStore = 2004;
	public final static int This_SAPStore = 2005;
	public final static int This_SOAPStore = 2006;

	public final static int This_DBQuerySet = 3001;
	public final static int This_UDSet = 3002;
	/**
	 * Built as a This_ShadowDataSet by createWrapperClass, just as This_GroupStore is built as a
	 * This_ShadowDataStore.
	 */
	public final static int This_GroupSet = 3003;
	public final static int This_XMLSet = 3004;
	public final static int This_CSVSet = 3005;
	public final static int This_DynamicSet = 3006;
	public final static int This_XMLExSet = 3007;
	public final static int This_SAPSet = 3008;
	public final static int This_OZDBMultiDataSet = 3009;
	public final static int This_OZDBProcedureDataSet = 3010;
	/**
	 * This code and This_OZDBProcedureDataSet_ have no case in createWrapperClass, so passing
	 * either one raises OZJavaScriptException.
	 */
	public final static int This_OZDBMultiDataSet_ = 3011;
	public final static int This_OZDBProcedureDataSet_ = 3012;

	public final static int This_CalculatedField = 4001;
	public final static int This_DataField = 4002;
	public final static int This_XMLExDataField = 4003;
	public final static int This_CalculatedFieldEx = 4004;

	public final static int This_OZTransaction = 5001;
	public final static int This_OZTransactionSet = 5002;

	/**
	 * Event codes, read by getEventDescription and evaluteResult; they reuse the same numbers as
	 * the This_ codes above.
	 */
	public final static int EVENT_NOTDEFINE = 0;

	public final static int EVENT_DM_Functions = 1001;
	public final static int EVENT_DM_OnPreBind = 1002;
	public final static int EVENT_DM_OnPostBind = 1003;
	public final static int EVENT_DM_OnPreDataAction = 1004;
	public final static int EVENT_DM_OnPostDataAction = 1005;

	public final static int EVENT_ST_OnInitialize = 2001;
	public final static int EVENT_ST_OnFinalize = 2002;
	public final static int EVENT_ST_OnTransactionStart = 2003;
	public final static int EVENT_ST_OnTransactionCommit = 2004;
	public final static int EVENT_ST_OnTransactionRollback = 2005;
	/**
	 * Has no case in getEventDescription, so its description is "Not defined".
	 */
	public final static int EVENT_ST_OnPostInitialize = 2006;

	public final static int EVENT_DS_OnInitialize = 3001;
	public final static int EVENT_DS_OnFinalize = 3002;
	public final static int EVENT_DS_OnPreBind = 3003;
	/**
	 * Numbered 3007 even though it is declared before OnInsert; getEventDescription indexes
	 * s_messages by number, so its name sits last in the data set block.
	 */
	public final static int EVENT_DS_OnPostBind = 3007;
	public final static int EVENT_DS_OnInsert = 3004;
	public final static int EVENT_DS_OnUpdate = 3005;
	public final static int EVENT_DS_OnDelete = 3006;

	public final static int EVENT_DF_GetFieldData = 4001;

	public final static int EVENT_TR_OnInitialize = 6001;
	public final static int EVENT_TR_OnFinalize = 6002;
	public final static int EVENT_TR_OnPreTransaction = 6003;
	public final static int EVENT_TR_OnPostTransaction = 6004;
	public final static int EVENT_TR_OnExecute = 6005;

	public final static int EVENT_TS_OnInitialize = 7001;
	public final static int EVENT_TS_OnFinalize = 7002;
	public final static int EVENT_TS_PreExecuteTransaction = 7003;
	public final static int EVENT_TS_PostExecuteTransaction = 7004;

	/**
	 * Names laid out in code order within each group, so getEventDescription can find one by
	 * subtracting the group base and adding an offset. The table holds 28 entries with indexes 0
	 * to 27: 0 for "Not defined", 1 to 5 for the data module, 6 to 10 for stores, 11 to 17 for
	 * data sets, 18 for the field, 19 to 23 for transactions and 24 to 27 for transaction sets.
	 */
	private final static String[] s_messages = {
		"Not defined",

		"Functions",
		"OnPreBind",
		"OnPostBind",
		"OnPreDataAction",
		"OnPostDataAction",

		"OnStoreInitialize",
		"OnStoreFinalize",
		"OnStoreTransactionStart",
		"OnStoreTransactionCommit",
		"OnStoreTransactionRollback",

		"OnDataSetInitialize",
		"OnDataSetFinalize",
		"OnDataSetPreBind",
		"OnDataSetInsert",
		"OnDataSetUpdate",
		"OnDataSetDelete",
		"OnDataSetPostBind",

		"GetFieldData",

		"OnTransationInitialize",
		"OnTransationFinalize",
		"OnPreTransaction",
		"OnPostTransaction",
		"OnExecute",
		"OnInitialize ",
		"OnFinalize",
		"PreExecuteTransaction",
		"PostExecuteTransaction",
	};

	/**
	 * Static caches filled by the This_Classes initializer; null until the first instance is
	 * constructed.
	 */
	static Class This_DataModuleClass = null;

	/**
	 * This_Store
	 */
	static Class This_OZDBStoreClass = null;
	static Class This_UDStoreClass = null;
	static Class This_ShadowDataStoreClass = null;
	static Class This_XMLExDataStoreClass = null;
	static Class This_SAPDataStoreClass = null;
	static Class This_SOAPStoreClass = null;

	/**
	 * This_DataSet
	 */
	static Class This_DBQuerySetClass = null;
	static Class This_UDSetClass = null;
	static Class This_ShadowDataSetClass = null;
	static Class This_XMLExDataSetClass = null;
	static Class This_SAPDataSetClass = null;
	static Class This_OZDBMultiDataSetClass = null;
	static Class This_OZDBProcedureDataSetClass = null;
	static Class This_XMLDataSetClass = null;
	static Class This_CSVDataSetClass = null;
	static Class This_DynamicDataSetClass = null;

	/**
	 * This_Field
	 */
	static Class This_CalculatedFieldClass = null;
	static Class This_DataFieldClass = null;
	static Class This_XMLExDataFieldClass = null;

	/**
	 * This_CalculatedFieldEx
	 */
	static Class This_CalculatedFieldExClass = null;

	/**
	 * This_OZTransaction
	 */
	static Class This_OZTransactionClass = null;

	/**
	 * This_OZTransactionSet
	 */
	static Class This_OZTransactionSetClass = null;

	/**
	 * Turns the checked ClassNotFoundException into an Error, which lets the call run inside the
	 * This_Classes field initializer, where the implicit constructor cannot throw a checked
	 * exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * createWrapperClass
	 *
	 * @param eventType int
	 * @param host Object
	 * @param context Context
	 * @param topLevel ScriptableObject
	 * @throws OZJavaScriptException
	 * @return Scriptable
	 */
	public Scriptable createWrapperClass(int eventType, Object host, Context context, ScriptableObject topLevel) throws OZJavaScriptException {

		// Wraps the host in a one-element array, to be passed as the only argument to the script
		// constructor.
		Object[] args = { host };

		// Each case looks up the script constructor of the given name in topLevel and calls it
		// with the host, so the named classes must already be defined in that scope.
		switch (eventType) {
		case This_DataModule:
			return context.newObject(topLevel, "This_DataModule", args);

		case This_OZDBStore:
			return context.newObject(topLevel, "This_OZDBStore", args);
		case This_UDStore:
			return context.newObject(topLevel, "This_UDStore", args);
		case This_GroupStore:
			return context.newObject(topLevel, "This_ShadowDataStore", args);
		case This_XMLExStore:
			return context.newObject(topLevel, "This_XMLExDataStore", args);
		case This_SAPStore:
			return context.newObject(topLevel, "This_SAPDataStore", args);
		case This_SOAPStore:
			return context.newObject(topLevel, "This_SOAPStore", args);

		case This_DBQuerySet:
			return context.newObject(topLevel, "This_DBQuerySet", args);
		case This_UDSet:
			return context.newObject(topLevel, "This_UDSet", args);
		case This_GroupSet:
			return context.newObject(topLevel, "This_ShadowDataSet", args);
		case This_XMLExSet:
			return context.newObject(topLevel, "This_XMLExDataSet", args);
		case This_SAPSet:
			return context.newObject(topLevel, "This_SAPDataSet", args);
		case This_OZDBMultiDataSet:
			return context.newObject(topLevel, "This_OZDBMultiDataSet", args);
		case This_OZDBProcedureDataSet:
			return context.newObject(topLevel, "This_OZDBProcedureDataSet", args);

		case This_XMLSet:
			return context.newObject(topLevel, "This_XMLDataSet", args);
		case This_CSVSet:
			return context.newObject(topLevel, "This_CSVDataSet", args);
		case This_DynamicSet:
			return context.newObject(topLevel, "This_DynamicDataSet", args);

		case This_CalculatedField:
			return context.newObject(topLevel, "This_CalculatedField", args);
		case This_DataField:
			return context.newObject(topLevel, "This_DataField", args);

		case This_XMLExDataField:
			return context.newObject(topLevel, "This_XMLExDataField", args);

		case This_CalculatedFieldEx:
			return context.newObject(topLevel, "This_CalculatedFieldEx", args);

		case This_OZTransaction:
			return context.newObject(topLevel, "This_OZTransaction", args);
		case This_OZTransactionSet:
			return context.newObject(topLevel, "This_OZTransactionSet", args);

		}

		// Reached for any code without a case, such as 3011, which gives the message "no 3011
		// info.".
		throw new OZJavaScriptException("no " + eventType + " info.");
	}

	/**
	 * getEventDescription
	 *
	 * @param eventType int
	 * @return String
	 */
	public static String getEventDescription(int eventType) {
		// Each group subtracts its base and adds the index of the slot just before its first name
		// in s_messages.
		switch (eventType) {
		case EVENT_NOTDEFINE:
			return s_messages[0];

		case EVENT_DM_Functions:
		case EVENT_DM_OnPreBind:
		case EVENT_DM_OnPostBind:
		case EVENT_DM_OnPreDataAction:
		case EVENT_DM_OnPostDataAction:
			// For example, EVENT_DM_OnPreBind 1002 gives 1002 - 1000 = 1, which is "OnPreBind".
			return s_messages[eventType - 1000];

		case EVENT_ST_OnInitialize:
		case EVENT_ST_OnFinalize:
		case EVENT_ST_OnTransactionStart:
		case EVENT_ST_OnTransactionCommit:
		case EVENT_ST_OnTransactionRollback:
			// For example, EVENT_ST_OnInitialize 2001 gives 2001 - 2000 + 5 = 6, which is
			// "OnStoreInitialize".
			return s_messages[eventType - 2000 + 5];

		case EVENT_DS_OnInitialize:
		case EVENT_DS_OnFinalize:
		case EVENT_DS_OnPreBind:
		case EVENT_DS_OnInsert:
		case EVENT_DS_OnUpdate:
		case EVENT_DS_OnDelete:
		case EVENT_DS_OnPostBind:
			// For example, EVENT_DS_OnPostBind 3007 gives 3007 - 3000 + 10 = 17, which is
			// "OnDataSetPostBind".
			return s_messages[eventType - 3000 + 10];

		case EVENT_DF_GetFieldData:
			// 4001 - 4000 + 17 = 18, which is "GetFieldData".
			return s_messages[eventType - 4000 + 17];

		case EVENT_TR_OnInitialize:
		case EVENT_TR_OnFinalize:
		case EVENT_TR_OnPreTransaction:
		case EVENT_TR_OnPostTransaction:
		case EVENT_TR_OnExecute:
			// For example, EVENT_TR_OnExecute 6005 gives 6005 - 6000 + 18 = 23, which is
			// "OnExecute".
			return s_messages[eventType - 6000 + 18];

		case EVENT_TS_OnInitialize:
		case EVENT_TS_OnFinalize:
		case EVENT_TS_PreExecuteTransaction:
		case EVENT_TS_PostExecuteTransaction:
			// For example, EVENT_TS_OnInitialize 7001 gives 7001 - 7000 + 23 = 24, which is
			// "OnInitialize ".
			return s_messages[eventType - 7000 + 23];
		}

		// Unknown codes, including EVENT_ST_OnPostInitialize, fall back to "Not defined".
		return s_messages[0];
	}

	/**
	 * evaluteResult
	 *
	 * @param eventType int
	 * @param result Object
	 * @return boolean
	 */
	public boolean evaluteResult(int eventType, Object result) {
		// Returns true only for a few event codes and only when the result has the type that event
		// expects; every other code, every unknown code and a null result yield false.
		switch (eventType) {
		case EVENT_NOTDEFINE:
			break;
		case EVENT_DM_Functions:
			break;
		case EVENT_DM_OnPreBind:
			break;
		case EVENT_DM_OnPostBind:
			break;
		case EVENT_DM_OnPreDataAction:
			break;
		case EVENT_DM_OnPostDataAction:
			break;
		case EVENT_ST_OnInitialize:
			break;
		case EVENT_ST_OnFinalize:
			break;
		case EVENT_ST_OnTransactionStart:
			break;
		case EVENT_ST_OnTransactionCommit:
			// A commit script counts as successful when it returns a String, whatever its content.
			if (result != null && result instanceof String) {
				return true;
			}
			break;
		case EVENT_ST_OnTransactionRollback:
			// A rollback gives the script's own Boolean value, so a returned false stays false,
			// and a result that is not a Boolean also gives false.
			if (result != null && result instanceof Boolean) {
				return ((Boolean) result).booleanValue();
			}
			break;
		case EVENT_ST_OnPostInitialize:
			break;
		case EVENT_DS_OnInitialize:
			break;
		case EVENT_DS_OnFinalize:
			break;
		case EVENT_DS_OnPreBind:
			// A pre-bind script must return an OZJSResultSet to count as successful.
			if (result != null) {
				if (result instanceof OZJSResultSet) {
					return true;
				}
			}
			break;
		case EVENT_DS_OnPostBind:
			break;
		// Insert, update and delete each succeed when the script returns a String, as a commit
		// does.
		case EVENT_DS_OnInsert:
			if (result != null && result instanceof String) {
				return true;
			}
			break;
		case EVENT_DS_OnUpdate:
			if (result != null && result instanceof String) {
				return true;
			}
			break;
		case EVENT_DS_OnDelete:
			if (result != null && result instanceof String) {
				return true;
			}
			break;
		case EVENT_DF_GetFieldData:
			if (result != null) {
				// Any non-null result passes here, whatever its type.
				if (result instanceof Object) {
					return true;
				}
			}
			break;
		case EVENT_TR_OnInitialize:
			break;
		case EVENT_TR_OnFinalize:
			break;
		case EVENT_TR_OnPreTransaction:
			break;
		case EVENT_TR_OnPostTransaction:
			break;
		case EVENT_TR_OnExecute:
			break;
		case EVENT_TS_OnInitialize:
			break;
		case EVENT_TS_OnFinalize:
			break;
		case EVENT_TS_PreExecuteTransaction:
			break;
		case EVENT_TS_PostExecuteTransaction:
			break;
		}

		// The result for every case that breaks out of the switch and for any code that has no
		// case.
		return false;
	}

	/**
	 * Prints the names of the data module, store, data set and field events, one per line;
	 * transaction and transaction set events are not printed.
	 */
	private static void testGetEventDescription() {
		System.out.println(Event.getEventDescription(Event.EVENT_NOTDEFINE));

		System.out.println(Event.getEventDescription(Event.EVENT_DM_Functions));
		System.out.println(Event.getEventDescription(Event.EVENT_DM_OnPreBind));
		System.out.println(Event.getEventDescription(Event.EVENT_DM_OnPostBind));
		System.out.println(Event.getEventDescription(Event.EVENT_DM_OnPreDataAction));
		System.out.println(Event.getEventDescription(Event.EVENT_DM_OnPostDataAction));

		System.out.println(Event.getEventDescription(Event.EVENT_ST_OnInitialize));
		System.out.println(Event.getEventDescription(Event.EVENT_ST_OnFinalize));
		System.out.println(Event.getEventDescription(Event.EVENT_ST_OnTransactionStart));
		System.out.println(Event.getEventDescription(Event.EVENT_ST_OnTransactionCommit));
		System.out.println(Event.getEventDescription(Event.EVENT_ST_OnTransactionRollback));

		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnInitialize));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnFinalize));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnPreBind));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnPostBind));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnInsert));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnUpdate));
		System.out.println(Event.getEventDescription(Event.EVENT_DS_OnDelete));

		System.out.println(Event.getEventDescription(Event.EVENT_DF_GetFieldData));
	}

	public static void main(String[] args) {
		testGetEventDescription();
	}
}
