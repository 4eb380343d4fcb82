/*
 * Defines the integer message identifiers of the control program protocol as constants of an
 * interface, so implementing classes can use them unqualified. The two sides of a request must
 * agree on each value, so any change is visible on the wire.
 */
package oz.scheduler.cp;

public interface IMessageConst {

  int SCHEDULER_CP_OLD = 6547;
  int SCHEDULER_CP_TASKRESULT = 6548;
  int SCHEDULER_CP_TASKNAME = 6549;
  /**
   * SCHEDULER_CP, on the next line, has the same value, 6550, as this constant.
   */
  int SCHEDELER_CP_ERRORMESSAGE = 6550;

  // Message identifiers for Control Program
  int SCHEDULER_CP = 6550;

  /**
   * Request codes are not assigned in line order: for example, 51 and 52 appear far apart and
   * 61–79 sit before 80. Check the whole list for clashes before adding a value.
   */
  int GET_FILELIST = 11;
  int GET_PROGRAM_FILELIST = 12;
  int GET_TASKINFOFILE = 13;
  int GET_FILE = 14;
  int GET_PROGRAM_FILE = 15;
  int GET_TASKINFO = 16;
  int GET_SCHEDULER_CONFIG = 17;

  int REMOVE_DIRECTORY = 18;
  int REMOVE_FILE = 19;
  int REMOVE_PROGRAM_DIRECTORY = 20;
  int REMOVE_PROGRAM_FILE = 21;
  int REMOVE_TASKINFO = 22;
  int SET_TASKINFO = 23;
  int GET_TASKINFOLIST = 24;

  int CREAT_DIRECTORY = 25;
  int CREAT_PROGRAM_DIRECTORY = 26;
  int SET_SCHEDULERCONFIG = 27;
  int SET_TASKPAUSE = 28;
  int SET_TASKRESUME = 30;
  int PUT_PROGRAM_FILE = 31;
  int MAKE_PDF = 32;
  int MAKE_PDF_POOLING = 33;

  int LOGIN_SERVER = 34;

  int GET_LOG_CONFIG = 35;
  int SET_LOG_CONFIG = 36;
  int GET_LOG_FILE = 37;
  int GET_ODI_LIST = 38;
  int GET_REALTIME_LOG = 39;
  int MAKE_EXPORT = 40;
  int GET_DEFAULT_PARAM = 41;

  int GET_LOG_LIST = 42;
  int GET_MONLOG_LIST = 43;
  int GET_MONLOG_FILE = 44;
  int GET_RECENT_LOG = 45;
  int GET_MON_RECENT_LOG = 46;

  int GET_DIRECT_PRINT = 47;
  
  int PING = 51;

  /**
   * Stop and restart use values in the hundreds, apart from the other request codes.
   */
  int SCHEDULER_STOP = 100;
  int SCHEDULER_RESTART = 101;

  int GET_TASKHOLIDAY = 61;
  int GET_TASKHOLIDAYGROUP = 62;
  int ADD_TASKHOLIDAY = 71;
  int MODIFY_TASKHOLIDAY = 72;
  int DELETE_TASKHOLIDAY = 73;
  int ADD_TASKHOLIDAYGROUP = 74;
  int MODIFY_TASKHOLIDAYGROUP = 75;
  int DELETE_TASKHOLIDAYGROUP = 76;
  int SET_TASKHOLIDAYGROUP_REF_ITEM = 77;
  int DELETE_TASKHOLIDAYGROUP_REF_ITEM = 78;
  int SAVE_TASKHOLIDAY = 79;

  int GET_VERSIONS = 80;
  int DIRECT_EXPORT_TASKRESULT = 81;
  int DIRECT_PRINT_TASKRESULT = 82;

  int OLDOZSLIST = 52;
  int OZSCONV = 53;

  int GET_S_RECENT_LOG_EX = 83;
  int GET_S_MON_RECENT_LOG_EX = 84;
  int GET_THREAD_DUMP = 85;
  int OZUDE_CLASSNAME_LIST = 86;

  int TASKGROUP_ADD = 87;
  int TASKGROUP_MODIFY = 88;
  int TASKGROUP_MODIFY_TASKID = 89;
  int TASKGROUP_DELETE = 90;
  int TASKGROUP_INFO = 91;
  int TASKGROUP_IN_GROUP = 92;
  int TASK_ITEM_IN_GROUP = 94;
  int DIRECT_EXPORT_TASKRESULT_FAIL = 95;
  int TASKGROUP_COPY = 96;
  int TASKGROUP_COPY_TASKID = 97;
  
  int DIRECT_EXPORT_BYTE_ARRAY = 98;

}
