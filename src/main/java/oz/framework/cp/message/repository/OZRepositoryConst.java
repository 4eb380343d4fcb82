/*
 * Numeric operation codes that tag repository request and response messages; a request's getType
 * value is matched against them in switch statements to choose the repository call. Codes are
 * grouped by subject: users, groups, items, categories, authority, item indexes, check-in and
 * check-out, login, permission listings and an NR-prefixed set. Every value in the interface is
 * distinct, which switch dispatch needs, since duplicate case labels do not compile. Interface
 * fields are implicitly public, static and final, so implementing classes can use the names
 * without qualification.
 */
package oz.framework.cp.message.repository;

public interface OZRepositoryConst {
	
	//user operations
	public final static int CREATE_USER=100;
	/**
	 * With CREATE_USER above, user operations take the consecutive codes 100 to 112.
	 */
	public final static int DELETE_USER=101;
	public final static int CHECK_USER_PWD=102;
	public final static int UPDATE_USER_PWD=103;
	public final static int DISABLE_USER_LOGIN=104;
	public final static int ENABLE_USER_LOGIN=105;
	public final static int ISENABLE_USER_LOGIN=106;
	public final static int UPDATE_USER_DESCRIPTION=107;
	public final static int GET_USER_DESCRIPTION=108;
	public final static int GET_GROUPID_USER=109;
	public final static int GET_USERID_NAME=110;
	public final static int UPDATE_GROUPID_USER=111;
	public final static int GET_USER_LIST=112;
	
	//group operations
	public final static int CREATE_GROUP=113;
	/**
	 * Group operations continue the sequence at 113 to 119.
	 */
	public final static int DELETE_GROUP=114;
	public final static int UPDATE_USER_GROUPADMIN=115;
	public final static int IS_USER_GROUPADMIN=116;
	public final static int UPDATE_UPPER_GROUPID=117;
	public final static int GET_USER_LIST_GROUP=118;
	public final static int GET_GROUP_LIST_GROUP=119;
	
	//item operations
	public final static int CREATE_ITEM=120;
	public final static int DELETE_ITEM=121;
	public final static int GET_ITEM=122;
	public final static int GET_CATEGORYID_ITEM=123;
	public final static int GET_GROUPID_ITEM=124;
	public final static int UPDATE_CATEGORYID_ITEM=125;
	public final static int UPDATE_GROUPID_ITEM=126;
	/**
	 * COPY_ITEM sits among the item operations but takes 201, outside their 120 to 127 run, so
	 * declaration order does not follow numeric order.
	 */
	public final static int COPY_ITEM=201;
	public final static int GET_ITEM_LIST=127;
	
	
	//category operations
	public final static int CREATE_FULL_CATEGORY=200;
	/**
	 * CREATE_FULL_CATEGORY above uses 200, while the other category operations continue at 128 to
	 * 132.
	 */
	public final static int CREATE_CATEGORY=128;
	public final static int DELETE_CATEGORY=129;
	public final static int UPDATE_UPPER_CATEGORYID=130;
	public final static int GET_ITEM_LIST_CATEGORY=131;
    public final static int GET_CATEGORY_LIST_CATEGORY=132;
	
	
	//authority
	public final static int UPDATE_ITEM_USER_AUTH=133;
	/**
	 * Codes 133 to 136 here and 148 to 151 below are the eight cases of the authority request
	 * switch; the listing codes 137 to 140 are not among them.
	 */
	public final static int UPDATE_ITEM_GROUP_AUTH=134;
	public final static int GET_USER_AUTH_ITEM=135;
	public final static int GET_GROUP_AUTH_ITEM=136;
	public final static int GET_ITEM_LIST_AUTH_USER=137;
	public final static int GET_ITEM_LIST_AUTH_GROUP=138;
	public final static int GET_USER_LIST_AUTH_ITEM=139;
	public final static int GET_GROUP_LIST_AUTH_ITEM=140;
	
	public final static int GET_ITEMID=141;
	public final static int GET_ITEM_DATAINFO=142;
	
	/**
	 * The block from 400 to 409 is a separate range; the 100 series resumes at 143 further down.
	 */
	public final static int GET_ITEM_DATAINFOS=400;
	public final static int GET_DIRECT_ITEMS2=401;
	public final static int GET_ITEM_DATAINFOS2=402;
	public final static int GET_DIRECT_ITEM_COMPRESSED2=403;
	public final static int GET_DIRECTITEM2=404;
	public final static int GET_ITEM_DATAINFO2=405;
	public final static int GET_GROUPID = 406;
	public final static int VIEWER_DISTRIBUTION=407;
	public final static int VIEWER_DISTRIBUTION_ITEM=408;
	public final static int GET_SUB_GROUP_LIST = 409;
	
	/**
	 * Picks up the 100 series again directly after GET_ITEM_DATAINFO at 142.
	 */
	public final static int UPDATE_USERNAME=143;
	public final static int UPDATE_GROUPNAME=144;
	public final static int UPDATE_ITEMNAME=145;
	public final static int GET_ITEMPATH=146;
	public final static int GET_DIRECTITEM=147;
	public final static int UPDATE_CATEGORY_USERAUTH=148;
	public final static int UPDATE_CATEGORY_GROUPAUTH=149;
	public final static int GET_USERAUTH_CATEGORY=150;
	public final static int GET_GROUPAUTH_CATEGORY=151;
	public final static int GET_CATEGORYLIST_USERAUTH=152;
	public final static int GET_CATEGORYLIST_GROUPAUTH=153;
	public final static int GET_USERLISTAUTH_CATEGORY=154;
	public final static int GET_GROUPLISTAUTH_CATEGORY=155;
	public final static int UPDATE_LOGINDEFAULT=156;
	public final static int UPDATE_CATEGORYNAME=157;
	
	//ItemIndex
	public final static int CREATE_ITEMINDEX=158;
	/**
	 * Item index operations take 158 to 161.
	 */
	public final static int DELETE_ITEMINDEX=159;
	public final static int GET_ITEMINDEX_LIST=160;
	public final static int FINDE_ITEM_ITEMINDEX=161;
	
	//ItemProcess
	public final static int UPDATE_ITEM_FILE=162;
	/**
	 * Item process codes 162 to 166 cover file update, check-out, check-in, rollback and undoing a
	 * check-out.
	 */
	public final static int CHECK_OUT_ITEM=163;
	public final static int CHECK_IN_ITEM=164;
	public final static int ROLLBACK_ITEM=165;
	public final static int UNDO_CHECK_OUT_ITEM=166;
	
	public final static int GET_ITEM_BYVERSION=167;
	public final static int GET_HISTORY_LIST=168;
	public final static int CLEAR_HISTORY=169;

	public final static int CHECK_OUT_USER=170;
	public final static int GET_CATEGORYINFO=171;
	public final static int GET_ITEMINFO=172;
	public final static int GET_USERNAME_BYID=173;
	public final static int HAS_SPECIFIC_ITEM=174;
	public final static int GET_ITEMCOUNT_IN_CATEGORY=175;

	public final static int LOGIN_TO_SERVER=176;
	public final static int LOGIN_TO_SERVER_FROM_SCHEDULER = 177;
	public final static int GET_ODI_LIST=178;
	public final static int GET_CATEGORYID=179;
	public final static int GET_ITEMID_WITH_PATH=180;
	public final static int UPDATE_DIRECT_ITEM_FILE=181;
	public final static int GET_USERINFO=182;
	public final static int UPDATE_ITEM_DESCRIPTION=183;
	public final static int GET_GROUPINFO=184;
	
	public final static int CREATE_CATEGORY_WITH_PATH=185;
	public final static int CREATE_ITEM_WITH_NAME=186;
	public final static int GET_DIRECT_ITEMS=187;
	
	public final static int LOGIN_USER=188;
	public final static int LOGOUT_USER=189;
	public final static int ISLOGIN_USER=190;
	
	public final static int GET_ITEMLIST_WITH_PERMISSION_USER=191;
	public final static int GET_CATEGORYLIST_WITH_PERMISSION_USER=192;
	public final static int GET_ITEMLIST_WITH_PERMISSION_GROUP=193;
	public final static int GET_CATEGORYLIST_WITH_PERMISSION_GROUP=194;
	
	public final static int GET_CATEGORYLIST_OVER_VIEW_IN_ROOT=195;
	public final static int GET_DIRECT_ITEM_COMPRESSED=196;
	
	public final static int GET_ITEM_LIST_CATEGORY_NAME=197;

	public final static int GET_ITEMLIST_WITH_PERMISSION_USER_CNAME=198;
	public final static int GET_ITEMLIST_WITH_PERMISSION_GROUP_CNAME=199;
	
	/**
	 * NR-prefixed codes form their own range, 300 to 311, clear of 200 and 201 used above.
	 */
	public final static int NR_ADD_ITEM_TO_CATEGORY=300;
	public final static int NR_REMOVE_ITEM_FROM_CATEGORY=301;
	public final static int NR_ADD_USER_TO_GROUP=302;
	public final static int NR_REMOVE_USER_FROM_GROUP=303;
	public final static int NR_CREATE_GROUP=304;
	public final static int NR_ADD_GROUP_ADMIN=305;
	public final static int NR_REMOVE_GROUP_ADMIN=306;
	public final static int NR_ADD_CATEGORY_ADMIN=307;
	public final static int NR_REMOVE_CATEGORY_ADMIN=308;
	public final static int NR_ADD_ITEM_ADMIN=309;
	public final static int NR_REMOVE_ITEM_ADMIN=310;
	public final static int NR_GET_GROUPLIST_UNDER_ADMIN_USER=311;
	
	
	/**
	 * The ping and zip upload codes are large values far outside every other range.
	 */
	public final static int SERVER_PING= 19051905;
	
	//upload zip item
	public final static int UPLOADZIP_ITEM=19061906;
	
}
