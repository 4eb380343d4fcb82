/*
 * Integer codes grouped by hundreds: 50 for a data module, the 100s for data stores, the 200s for
 * data sets, the 300s for fields, 400 for a parameter source, the 500s for actions, 1001 to 1006
 * for query designer DB groups and 2000 for a node entry. In the store, set, field and action
 * groups the round value names the general kind and the values after it name variants. A class
 * that implements the interface can use the constants without qualifying them.
 */
package oz.framework.cp.client;

public interface QDTypes {

	/**
	 * defined Entry Type
	 */
	public static final int OZDATAMODULE = 50;

	/**
	 * DataStore
	 */
	public static final int OZDATASTORE = 100;
	public static final int OZDATABASE = 101;
	public static final int OZUDSTORE = 102;
	public static final int OZFILESTORE = 103;
	public static final int OZHTTPSTORE = 104;
	public static final int OZGROUPDATASTORE = 105;
	public static final int OZDTDSTORE = 106;

	/**
	 * DataSet
	 */
	public static final int OZDATASET = 200;
	public static final int OZRDBSET = 201;
	public static final int OZUDSET = 202;
	public static final int OZCSVSET = 203;
	public static final int OZXMLSET = 204;
	public static final int OZSDMSET = 205;
	public static final int OZPIVOTINGSET = 206;
	public static final int OZDTDSET = 207;

	/**
	 * Field
	 */
	public static final int OZFIELD = 300;
	public static final int OZDATAFIELD = 301;
	public static final int OZPARAMFIELD = 302;
	public static final int OZCALFIELD = 303;
	public static final int OZDTDFIELD = 304;

	/**
	 * The parameter source has one code and no variants.
	 */
	public static final int OZPARAMSOURCE = 400;

	public static final int OZACTION = 500;
	public static final int OZSQLACTION = 501;
	public static final int OZUSERACTION = 502;

	/**
	 * Query Designer DB Groups
	 */
	public static final int TABLEINFO = 1001;
	public static final int JOININFO = 1002;
	public static final int SELECTINFO = 1003;
	public static final int GROUPBYINFO = 1004;
	public static final int ORDERBYINFO = 1005;
	public static final int OTHERINFO = 1006;

	public static final int NODEENTRY = 2000;

}
