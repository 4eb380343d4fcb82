/*
 * Holds one scheduled task's settings and works out when it should run next, plus helpers for date
 * patterns, server connections and run timing. A shared static clock cache is refreshed by
 * isInFuture to whole minutes, and checkRunState compares it with nextTime on each check, so
 * isInFuture has to be called before checkRunState. computeNextTime picks a starting point and
 * calls advanceTime(true) once to place the first run, then advanceTime(false) to step forward;
 * each step applies one time-of-day rule first and moves the date by one day rule only when that
 * time rule reports the day is finished. resetNextTime and setState share the object lock so a
 * recalculation asked for while the task is in state 'R' is deferred until the next state change.
 */
package oz.scheduler.task;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.util.SortProperties;

/**
 * タスクを実行するためのベースクラスです。
 *
 */
public class TaskInfo {

    /*
     * 変数などのキーワードの一覧
     */
    protected static final String[] paramPrefixes = { "$OZ.#P_", "$OZ.#F_USER", "$OZ.#ODIP_", "$OZ.#EXF_" };

    /** 終了日時の既定値 */
    final public String DEFAULT_END_TIME = "9999-12-31 23:59:59";

    /* ログ出力用Category(TaskInfoサブカテゴリ) */
    protected static Category log = null;

    /** 当該タスクの実行方法を定義します。 */
    public int mode = 0;

    /* 次に実行されるべき時刻を表す文字表現を作成するのに使用します。 */
    private SimpleDateFormat dateFormat;

    /** 前回キャッシュされたシステム時刻です。 */
    private static long cachedNow;

    /** システムの現在時刻です。 */
    private static Date now = new Date(); // 定期的に更新されるキャッシュ

    /** システムの現在時刻を保持するGregorianCalendarのインスタンスです。 */
    private static Calendar nowCalendar = new GregorianCalendar(); // 定期的に更新されるキャッシュ

    /** 実行中のため次回実行時刻の再計算を保留しているかどうかのフラグです。 */
    private boolean pendingRecalc;

    /** サーバーの接続情報を格納するクラスです。 */
    public ServerInfo serverInfo;

    /** サーバー名です。 */
    public String serverName;

    /** ログイン時に使用するユーザーIDです。 */
    public String userId;

    /** ログイン時に使用するユーザーパスワードです。 */
    public String password;

    /** スケジュールの種類を表す名称定数です。 */
    public static final String[] TYPE_NAMES = { "Immediately"/* 即時 */, "Once at specific time"/* 特定時間に1回 */, "Periodically"/* 周期的 */
    };

    /** 休日管理クラスのインスタンスです。 */
    private TaskHolidayManager holidays = null;

    /** 休日判定に使用するキー */
    private String holidayKey = "";

    /**
     * 休日判定に使用するキーを設定します。
     * 
     * @param key
     *            キー
     */
    public void setHolidayKey(String key) {
        // A null key is ignored, leaving the empty default or the earlier key in place.
        if (key != null) {
            holidayKey = key;
        }
    }

    /** タスクの現在の状態を定義します。 */
    public char state;

    /** 経過時間を計測するタイマーです。 */
    private TaskTimer timer;

    // スケジュール情報:設定されたスケジュールから計算される次回実行時刻

    /** 最後の実行時刻と経過時間の文字列です。 */
    public String lastRunTimeStr = "";

    /** 次に実行する時刻です。 */
    public Calendar nextTime;

    /** スケジュールの種類です。 */
    public int scheduleType = -1;

    /** 開始時刻です。 */
    public Calendar startTime;

    /** 終了時刻です。 */
    public Calendar endTime = Calendar.getInstance();

    /** 日間隔の対象日数です。 */
    public int dayInterval = -1;

    /** 週の間隔です。 */
    public int weekInterval = -1;

    /** 実行する曜日の並びです。 */
    public String weekDays;

    /** 月の間隔です。 */
    public int monthInterval = -1;

    /** 月の実行日を日付、"LAST"、または第何週何曜日の形式で表します。 */
    public String monthDay;

    /** 月の実行日のリストです。 */
    public String weekdayDates;

    /** weekdayDates を処理する際に参照します。 */
    private boolean monthWrapped;

    /** 実行時刻です。 */
    public String fixedTime;

    /** 実行時刻の時間枠です。 */
    public String timeWindow;

    /** 実行時刻のリストです。 */
    public String timeList;

    public boolean mailEnabled;

    public boolean mailNotifyError;

    public String mailTo;

    public String mailCc;

    public String mailBcc;

    public String mailSubject;

    public String mailText;

    public boolean mailHtmlComment;

    public boolean htmlMailContent;

    public boolean mailAttachZip;

    public String mailZipFileName;

    public String mailZipPassword;

    public int taskTimeout;

    public int taskRetryCount;

    public boolean saveResultFile;

    public boolean exportFile;

    /** プロパティファイルを格納します。 */
    public SortProperties properties;

    public SortProperties defaultProperties;

    /** UDEのインスタンスを保持します。 */
    public Object udeInstance = null;

    /**
     * 渡されたプロパティファイルから、UDEのインスタンスを作成します。
     * 
     * @param prop
     *            プロパティファイル
     */
    public void initUde(SortProperties prop) {
        // properties is replaced even when no UDE class name is configured.
        this.properties = prop;
        String udeClassname = this.properties.getProperty("ude.classname");

        if (null != udeClassname && !"".equals(udeClassname)) {
            try {
                // Class.newInstance needs an accessible no-argument constructor.
                this.udeInstance = Class.forName(udeClassname).newInstance();

                // UDEの選択肢を追加していくは、ここに判定をつけ加えればOK
                boolean check = false;
                // The instance is accepted if it implements either interface; otherwise the
                // Throwable below reports it.
                if (this.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecute) {
                    check = true;
                }
                if (this.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx) {
                    check = true;
                }

                if (!check) {
                    throw new Throwable(
                            "java.lang.ClassCastException: " + udeClassname
                                    + " cannot be cast to OZSchedulerUserDefinedPostTaskExecuteEx or OZSchedulerUserDefinedPostTaskExecute");
                }
            } catch (Throwable t) {
                // Any failure, including an unknown class name or the type check above, is only
                // logged and not rethrown to the caller.
                log.error("UDE init error : " + t.getMessage(), t);
            }
        }
    }

    /** ログ、タイマー、表示フォーマット、終了時刻、休日管理を初期化します */
    public TaskInfo() {
        // log is static, so each constructor reassigns the same shared category.
        log = Category.getInstance("TaskInfo");
        // New tasks start in state 'W'; checkRunState treats 'R' as running and 'P' as not due.
        state = 'W';
        nextTime = new GregorianCalendar();
        timer = new TaskTimer();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 次実行時刻で使用される表示フォーマット
        // Month 11 is December because Calendar months are zero-based, matching DEFAULT_END_TIME;
        // milliseconds stay as taken from Calendar.getInstance.
        endTime.set(9999, 11, 31, 23, 59, 59);

        // 休日のチェックを行う
        try {
            // If the holiday manager cannot be obtained, holidays stays null and checkRunState
            // skips the holiday test.
            holidays = TaskHolidayManager.getInstance();
        } catch (Exception e) {
            holidays = null;
        }
    }

    /**
     * このタスクの実行方法を定義します。
     * 
     * @param mode
     *            実行方法を表す数値
     */
    public void setMode(int mode) {
        // Values 1 to 6 are kept and anything else becomes 0.
        switch (mode) {
            case 1:
                this.mode = 1;
                break;
            case 2:
                this.mode = 2;
                break;
            case 3:
                this.mode = 3;
                break;
            case 4:
                this.mode = 4;
                break;
            case 5:
                this.mode = 5;
                break;
            case 6:
                this.mode = 6;
                break;
            default:
                this.mode = 0;
                break;
        }
    }

    /**
     * レポートタグを取得します
     * 
     * @return "[REPORT]"
     * @see ExternalProgramTask#getReportTag()
     */
    public String getReportTag() {
        // The base class returns fixed placeholder text; ExternalProgramTask overrides the tag
        // getters with stored values.
        return "[REPORT]";
    }

    /**
     * カテゴリータグを取得します
     * 
     * @return "[CATEGORY]"
     * @see ExternalProgramTask#getCategoryTag()
     */
    public String getCategoryTag() {
        return "[CATEGORY]";
    }

    /**
     * タスク名タグを取得します
     * 
     * @return "[TASKNAME]"
     * @see ExternalProgramTask#getTaskNameTag()
     */
    public String getTaskNameTag() {
        return "[TASKNAME]";
    }

    /**
     * タスクグループタグを取得します
     * 
     * @return "[TASKGROUPNAME]"
     * @see ExternalProgramTask#getTaskGroupTag()
     */
    public String getTaskGroupTag() {
        return "[TASKGROUPNAME]";
    }

    /**
     * タスクグループ名を設定します（このクラスでは使用されません）
     * 
     * @param name
     *            タスクグループ名
     * @see ExternalProgramTask#setTaskGroup(String)
     */
    public void setTaskGroup(String name) {
    }

    /**
     * キャッシュされた現在時刻を更新し、前回のキャッシュ時刻が現在時刻より後だったか(時計が戻ったか)を判定します。
     * 
     * @return 前回のキャッシュ時刻が現在時刻より後であれば true
     */
    public static boolean isInFuture() {
        // cachedNow keeps the previous cached time; if the clock was set back from 10:00:30 to
        // 09:59, cachedNow is later and true is returned.
        cachedNow = now.getTime();
        long current = System.currentTimeMillis();
        now.setTime(current);
        nowCalendar.setTime(now);
        // Seconds and milliseconds are cleared so nowCalendar can equal nextTime, which
        // computeNextTime also truncates, for the whole minute.
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        return cachedNow > current;
    }

    /*
     * 次実行時間をテキストで返します。
     * 
     * @return 次実行時間(テキスト表示)
     */
    public String getNextTimeText() {
        // Produces year/month/day/hour/minute without zero padding, with the zero-based month
        // shifted by one, so 9:07 on month index 2 day 5 ends "/3/5/9/7".
        return formatTime(nextTime);
    }

    /**
     * 与えられたGregorianCalendarオブジェクトによる日時の表現をテキストで表現します。
     * 
     * @param t
     *            GregorianCalendarオブジェクトによる日時の表現
     * @return 日時の表現
     */
    private String formatTime(Calendar t) {

        StringBuffer sb = new StringBuffer();

        sb.append(t.get(Calendar.YEAR)).append("/");
        sb.append(t.get(Calendar.MONTH) + 1).append("/");
        sb.append(t.get(Calendar.DAY_OF_MONTH)).append("/");
        sb.append(t.get(Calendar.HOUR_OF_DAY)).append("/");
        sb.append(t.get(Calendar.MINUTE));

        return (sb.toString());
    }

    /**
     * タスクのスケジュールファイルを削除します。
     * 
     * @return 処理の成否
     */
    public boolean deleteFile() {
        // A missing schedule file counts as success.
        final File del = new File(filePath);

        if (del.exists()) {
            return del.delete();
        }
        return true;
    }

    /**
     * The three codes are the only values checkRunState returns.
     */
    private static int CODE_DUE = 1; // 時間起動すべきタイミングである

    private static int CODE_NOT_DUE = 0; // 時間起動のタイミングに未到達

    private static int CODE_EXPIRED = -1; // 時間起動のタイミング満期(期限切れ)

    /** 引数名の配列です。 */
    public String[] argNames;

    /**
     * 実行すべき時刻か、正常に判定結果を返します。
     * 
     * @return タイマーの動作を決定づける結果
     */
    public int checkRunState() {
        // スケジュールが即実行タイプの場合は実行すべき時刻だと判定する
        if (state == 'R') {
            // A running task is never due, so checks during a run cannot start it again.
            return CODE_NOT_DUE;
        } else if (scheduleType == 0) {
            // Type 0 runs at once regardless of nextTime or holidays.
            return CODE_DUE;
        } else if (scheduleType == 2 && nowCalendar.after(endTime)) {
            // Only periodic tasks expire by endTime; a once-only task expires when its minute has
            // passed.
            return CODE_EXPIRED;
        } else if (nowCalendar.before(nextTime)) {
            return CODE_NOT_DUE;
        } else if (nowCalendar.after(nextTime)) { // 実行すべき時刻から逸れた場合の補正
            if (scheduleType == 1) {
                return CODE_EXPIRED;
            } else {
                // A periodic task that missed its minute steps forward one occurrence and
                // rechecks, repeating until nextTime is not before the current minute or endTime
                // is passed.
                advanceTime(false);
                return checkRunState();
            }
        } else if (state == 'P') {
            // The remaining branches run only when the current minute equals nextTime, so state
            // 'P' and holidays skip this occurrence; on the next check nowCalendar is later and
            // the late-task step above moves nextTime on.
            return CODE_NOT_DUE;
        } else if (null != holidays && holidays.isHoliday(holidayKey, nowCalendar.getTime().getTime())) {
            // 休日
            return CODE_NOT_DUE;
        }

        // Reached only when the current minute equals nextTime exactly.
        return CODE_DUE;
    }

    /**
     * 実行状態を示す時間情報を更新します。
     */
    public synchronized void resetNextTime() {
        // While running, only a flag is set; setState performs the recalculation when the state
        // next changes.
        if (state == 'R') {
            // 実行中なら更新保留
            pendingRecalc = true;
        } else {
            // 非実行中なら即時更新
            nextTime.setTime(now);
            computeNextTime();
        }
    }

    /**
     * 実行状態を示す時間情報をタスクスケジュールへ適用します。
     */
    public void computeNextTime() {

        // The previous run's text is cleared because the schedule has changed.
        this.lastRunTimeStr = "";

        // 現在時刻が開始時刻より後であれば現在時刻を、そうでなければ開始時刻を基準とする。
        Calendar now = Calendar.getInstance();
        // The local now shadows the static cache and carries seconds, which are cleared below;
        // nextTime becomes the later of the current time and startTime.
        nextTime = now.after(startTime) ? now : (Calendar) startTime.clone();

        // 実行日について基準となる日を得る。
        Calendar base;
        // The base is computed before seconds are cleared, from the nextTime just chosen.
        base = computeBaseTime();
        nextTime.set(Calendar.SECOND, 0);
        nextTime.set(Calendar.MILLISECOND, 0);

        // 最初の1回目の実行時刻を得る
        advanceTime(true);

        // 基準日が最初の実行日より後の場合、基準日までに実行予定日を進めさせる
        while (base.after(nextTime)) {
            advanceTime(false);
        }
    }

    /**
     * 日付の計算を行います。
     * 
     * @return ベースとなる日付
     */
    private Calendar computeBaseTime() {
        Calendar base;
        // Comparing year first and then day of year decides whether nextTime falls on or after the
        // start date.
        int startYear = startTime.get(Calendar.YEAR);
        int startDay = startTime.get(Calendar.DAY_OF_YEAR);
        int lastYear = nextTime.get(Calendar.YEAR);
        int lastDay = nextTime.get(Calendar.DAY_OF_YEAR);
        // If nextTime's date is on or after the start date, the base is nextTime itself; otherwise
        // it is the start date at midnight.
        if (lastYear > startYear) {
            // The next time is in a later year than the start: count from the next time.
            base = (Calendar) nextTime.clone();
        } else if (lastYear == startYear) {
            // We are still within the initial year.
            if (lastDay >= startDay) {
                // The next time is on or after the start day: count from the next time
                base = (Calendar) nextTime.clone();
            } else {
                // start counting the base date from the startDate with the time part set to 0:00
                base = (Calendar) startTime.clone();
                base.set(Calendar.HOUR, 0);
                base.set(Calendar.MINUTE, 0);
            }
        } else {
            // start counting the base date from the startDate with the time part set to 0:00
            base = (Calendar) startTime.clone();
            base.set(Calendar.HOUR, 0);
            base.set(Calendar.MINUTE, 0);
        }
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        return base;
    }

    /**
     * 実行日を進めるためのメソッドです。
     * 
     * @param always
     *            初期化するかどうかのフラグ
     */
    public void advanceTime(boolean always) {

        // dayFinal true means the time-of-day rule wrapped past the last time of the day, or there
        // is no such rule, so the date must move.
        boolean dayFinal = true;

        // Only one time-of-day rule is used, in the order fixed time, time window, time list.
        if (null != fixedTime && !fixedTime.equals("")) {
            applyFixedTime();
        } else if (null != timeWindow && !timeWindow.equals("")) {
            dayFinal = applyTimeWindow(always);
        } else if (null != timeList && !timeList.equals("")) {
            dayFinal = applyTimeList(always);
        }

        if (dayFinal) {
            // A value of -1 means unset; the first set interval, in the order day, week, month,
            // decides how the date moves.
            if (dayInterval != -1) {
                advanceByDay(always);
            } else if (weekInterval != -1) {
                advanceByWeekday(always);
            } else if (monthInterval != -1) {
                if (null != monthDay && !monthDay.equals("")) {
                    advanceByMonth(always);
                } else {
                    advanceByMonthDays(always);
                }
            }
        }
    }

    /** ・日単位で次回の実行時刻を決定します。 */
    private void advanceByDay(boolean always) {

        // An interval of 0 means weekdays only; for the first placement the date moves to Monday
        // of the current week.
        if (dayInterval == 0) { // 土、日を除く
            if (always) {
                nextTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                int year = nextTime.get(Calendar.YEAR); // フィールドを再計算させる
            } else {
                // Friday plus one day is Saturday and then two more days give Monday; a Sunday
                // result gets one more day.
                nextTime.add(Calendar.DATE, 1);
                int day = nextTime.get(Calendar.DAY_OF_WEEK);
                if (day == Calendar.SATURDAY) {
                    nextTime.add(Calendar.DATE, 2);
                }
                if (day == Calendar.SUNDAY) {
                    nextTime.add(Calendar.DATE, 1);
                }
            }
        } else if (!always) {
            // For a day interval the first placement leaves the date unchanged; later steps add
            // the interval in days.
            nextTime.add(Calendar.DATE, dayInterval);
        }
    }

    /**
     * ・曜日単位で次回の実行時刻をセットします。
     * 
     * @param always
     *            次回の実行時刻を決定するために使用します
     */
    private void advanceByWeekday(boolean always) {

        // weekDays holds Calendar day-of-week numbers as digits, 1 for Sunday through 7 for
        // Saturday, and adding 48 turns the day number into its digit character.
        int lastDay = nextTime.get(Calendar.DAY_OF_WEEK);
        // With weekDays "246" on Wednesday (4), i is 1 and the next day is Friday (6); on Friday,
        // the last entry, the date moves weekInterval weeks ahead to Monday (2). A day not in the
        // list gives -1, and charAt(0) then picks the first entry.
        int i = weekDays.indexOf(lastDay + 48/* char */);
        int nextDay;

        if (always) {
            nextDay = weekDays.charAt(0) - 48/* char */;
        } else if (i == weekDays.length() - 1) {
            nextTime.add(Calendar.WEEK_OF_YEAR, weekInterval);
            nextDay = weekDays.charAt(0) - 48/* char */;
        } else {
            nextDay = weekDays.charAt(i + 1) - 48/* char */;
        }
        nextTime.set(Calendar.DAY_OF_WEEK, nextDay);
        int year = nextTime.get(Calendar.YEAR); // フィールドを再計算させる
    }

    /**
     * ・月単位で次回の実行時刻を設定します。
     * 
     * @param always
     *            次回の実行時刻を決定するために使用します
     */
    private void advanceByMonth(boolean always) {

        int final_day;

        if (!always) {
            // The first placement stays in the current month; later steps add monthInterval months
            // before choosing the day.
            nextTime.add(Calendar.MONTH, monthInterval);
        }

        // Character 1 gives the week ordinal and character 3 the day of week, so "t2_3" is the
        // second Tuesday and "t5_6" the last Friday, 5 being turned into -1.
        if (monthDay.charAt(0) == 'T' || monthDay.charAt(0) == 't') { // format: t(5||1-4)_(0-7)
            int weekday = monthDay.charAt(3) - 48/* char */;
            nextTime.set(Calendar.DAY_OF_WEEK, weekday);
            weekday = monthDay.charAt(1) - 48/* char */;
            nextTime.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekday == 5 ? -1 : weekday);
            int year = nextTime.get(Calendar.YEAR); // フィールドを再計算させる
        } else if (monthDay.equalsIgnoreCase("LAST")) {
            // "LAST" moves to the month's final day, for example 30 in April.
            final_day = lastDayOfMonth(nextTime.get(Calendar.YEAR), nextTime.get(Calendar.MONTH));
            nextTime.set(Calendar.DATE, final_day);
        } else {
            // This block of code takes care of the problem in which a nominal
            // day of the month (e.g., 30) falls in a short month. The desired
            // behavior is to go to the end of that month. In order to force
            // this behavior, we set the day number internally to an impossible
            // value, then back off one day at a time.
            int day = Integer.parseInt(monthDay);
            // With monthDay "31" in April, setting day 31 rolls into May 1, and the loop steps
            // back one day at a time to April 30.
            int currentMonth = nextTime.get(Calendar.MONTH);
            nextTime.set(Calendar.DATE, day);
            if (currentMonth != nextTime.get(Calendar.MONTH)) {
                do {
                    nextTime.add(Calendar.DATE, -1);
                } while (currentMonth != nextTime.get(Calendar.MONTH));
            }
        }
    }

    /**
     * ・月単位で次回の実行日を決定します。
     * 
     * @param always
     *            次回の実行日を決定するために使用します
     */
    private void advanceByMonthDays(boolean always) {

        // weekdayDates lists day numbers separated by commas or spaces, read in order; the first
        // entry is the day used whenever a new month is entered.
        StringTokenizer st = new StringTokenizer(weekdayDates, " ,");
        int day;
        int targetMonth = -1;
        int currentDate = nextTime.get(Calendar.DATE);
        int currentMonth = nextTime.get(Calendar.MONTH);
        String date = st.nextToken();
        day = Integer.parseInt(date);
        int firstDay = day;
        // The first placement uses the first listed day in the current month.
        if (always) {
            targetMonth = nextTime.get(Calendar.MONTH);
            nextTime.set(Calendar.DATE, firstDay);
        } else if (!monthWrapped) {
            // The scan takes the first listed day later than the current date; with "5,20", day 5
            // gives 20, and day 20 finds none so the date moves monthInterval months ahead to day
            // 5.
            boolean reset = true;
            for (;;) {
                if (currentDate < day) {
                    targetMonth = nextTime.get(Calendar.MONTH);
                    nextTime.set(Calendar.DATE, day);
                    reset = false;
                    break;
                } else if (st.hasMoreTokens()) {
                    date = st.nextToken();
                    day = Integer.parseInt(date);
                } else {
                    break;
                }
            }
            if (reset) {
                nextTime.add(Calendar.MONTH, monthInterval);
                targetMonth = nextTime.get(Calendar.MONTH);
                nextTime.set(Calendar.DATE, firstDay);
            }
        } else {
            // The previous step landed on a clamped month end, so this step moves to the next
            // interval month and clears the flag.
            nextTime.add(Calendar.MONTH, monthInterval);
            targetMonth = nextTime.get(Calendar.MONTH);
            nextTime.set(Calendar.DATE, firstDay);
            monthWrapped = false;
        }

        // Force the appropriate behavior in case of month-end "wildcards."
        if (targetMonth != nextTime.get(Calendar.MONTH)) {
            do {
                nextTime.add(Calendar.DATE, -1);
            } while (targetMonth != nextTime.get(Calendar.MONTH));
            // If the clamped date equals the date this step began on, as with "30,31" from April
            // 30, it moves straight to the next interval month's first listed day so nextTime
            // always moves.
            if (!always && currentDate == nextTime.get(Calendar.DATE) && currentMonth == nextTime.get(Calendar.MONTH)) {
                nextTime.add(Calendar.MONTH, monthInterval);
                nextTime.set(Calendar.DATE, firstDay);
            } else {
                // Do not advance the month until next time so that if two
                // different tokens lead to the same end of month date, the
                // resulting dates are not equal.
                monthWrapped = true;
            }
        }
    }

    /**
     * 固定時間に次回の実行時刻を設定します。
     */
    private void applyFixedTime() {
        // fixedTime is "hour:minute", for example "9:30"; it always leaves dayFinal true, so each
        // later step also moves the date.
        int i = fixedTime.indexOf(':');
        int hour = Integer.parseInt(fixedTime.substring(0, i));
        nextTime.set(Calendar.HOUR_OF_DAY, hour);
        int min = Integer.parseInt(fixedTime.substring(i + 1));
        nextTime.set(Calendar.MINUTE, min);
    }

    /**
     * 時間枠などの設定を行う場合に次回の実行時刻を登録します。
     * 
     * @param always
     *            次回の実行時刻を決定するために使用します
     * @return タイマーの動作設定に関する結果
     */
    private boolean applyTimeWindow(boolean always) {
        // Parse the interval, begin and end times into numerals.
        int[] p = new int[6]; // interval, begin, and end (hour, minute each).
        // timeWindow holds six numbers separated by ':', ',' or '-': interval, window begin and
        // window end, each as hours and minutes, for example "1:30,9:00-17:00".
        StringTokenizer st = new StringTokenizer(timeWindow, ":,-");
        for (int i = 0; i < 6; i++) {
            p[i] = Integer.parseInt(st.nextToken());
        }
        int lowerLimit = p[2] * 60 + p[3];
        int upperLimit = p[4] * 60 + p[5];
        // lastTime is the minute of the day after adding the interval; at 16:00 with a 1:30
        // interval it is 17:30, past a 17:00 end, so the time resets to 9:00 and the day is
        // reported finished.
        int lastTime = (nextTime.get(Calendar.HOUR_OF_DAY) + p[0]) * 60 + nextTime.get(Calendar.MINUTE) + p[1];
        // The first placement always starts at the window's beginning and reports the day as
        // finished so the day rule places the date.
        if (!always && lowerLimit <= lastTime && lastTime <= upperLimit) {
            nextTime.add(Calendar.HOUR_OF_DAY, p[0]);
            nextTime.add(Calendar.MINUTE, p[1]);
            return false;
        } else {
            nextTime.set(Calendar.HOUR_OF_DAY, p[2]);
            nextTime.set(Calendar.MINUTE, p[3]);
            return true;
        }
    }

    /**
     * 時間リストなどの設定を行う場合に次回の実行時刻を登録します。
     * 
     * @param always
     *            次回の実行時刻を決定するために使用します
     * @return タイマーの動作設定に関する結果
     */
    private boolean applyTimeList(boolean always) {
        // timeList holds "hour:minute" entries separated by commas, assumed ascending; the first
        // entry later than the current time is chosen.
        StringTokenizer st = new StringTokenizer(timeList, ",:");
        int hour = 0;
        int min = 0;
        int hour1 = -1;
        int min1 = -1;
        // Times are compared as minutes of the day; with "9:00,13:00,18:00" at 13:00, 18:00 is
        // chosen and false returned.
        int hour2 = nextTime.get(Calendar.HOUR_OF_DAY);
        int min2 = nextTime.get(Calendar.MINUTE);
        while (st.hasMoreTokens()) {
            hour = Integer.parseInt(st.nextToken());
            min = Integer.parseInt(st.nextToken());
            if (always) {
                nextTime.set(Calendar.HOUR_OF_DAY, hour);
                nextTime.set(Calendar.MINUTE, min);
                return true;
            } else if (hour2 * 60 + min2 < hour * 60 + min) {
                nextTime.set(Calendar.HOUR_OF_DAY, hour);
                nextTime.set(Calendar.MINUTE, min);
                return false;
            } else {
                // The first entry not later than the current time is remembered; if none is later,
                // as at 18:00 in the list above, the time wraps to 9:00 and true lets the day rule
                // move the date.
                if (hour1 == -1) {
                    hour1 = hour;
                }
                if (min1 == -1) {
                    min1 = min;
                }
            }
        }
        nextTime.set(Calendar.HOUR_OF_DAY, hour1);
        nextTime.set(Calendar.MINUTE, min1);
        return true;
    }

    /**
     * サーバーへ接続するためのAPIを作成します。
     * 
     * @param safe
     *            APIに渡すフラグ
     * @return スケジューラーAPI
     * @exception OZCPException
     *                接続に関する例外
     */
    public final OZFrameworkSchedulerAPI createApi(boolean safe) throws OZCPException {

        OZFrameworkSchedulerAPI api = null;

        // A non-daemon server is reached by URL, a daemon server by IP address and port, with the
        // same user credentials.
        if (!serverInfo.getIsDaemon()) {
            // URL による接続
            api = new OZFrameworkSchedulerAPI(serverInfo.getURL(), userId, password, safe);
        } else {
            // IP、ポート番号による接続
            api = new OZFrameworkSchedulerAPI(serverInfo.getIP(), serverInfo.getPortNo(), userId, password, safe);
        }

        // getUSL is called once before returning, so any OZCPException it throws comes out of
        // createApi.
        api.getUSL("", "/", null);

        return api;
    }

    /**
     * OZDMakerのインスタンスを作成し、それを返します。
     * 
     * @param safe
     *            OZDMakerに渡すフラグ
     * @exception OZCPException
     *                接続に関する例外
     * @return オズメーカーのインスタンス
     */
    public final OZDMaker createMaker(boolean safe) throws OZCPException {

        OZDMaker maker = null;

        // Chooses the connection form the same way as createApi but makes no call before
        // returning.
        if (!serverInfo.getIsDaemon()) {
            // URL による接続
            maker = new OZDMaker(serverInfo.getURL(), userId, password, safe);
        } else {
            // IP、ポート番号による接続
            maker = new OZDMaker(serverInfo.getIP(), serverInfo.getPortNo(), userId, password, safe);
        }
        return maker;
    }

    /**
     * 経過時刻を取得します。
     * 
     * @return 処理の経過時刻
     */
    public final String getElapsedText() {
        return timer.getElapsed();
    }

    /**
     * スケジュールの種類名を取得します。
     * 
     * @return スケジュールの種類名
     */
    public final String getScheduleTypeName() {
        // scheduleType indexes TYPE_NAMES directly, so only values 0 to 2 are valid here.
        return TYPE_NAMES[scheduleType];
    }

    /**
     * 次回実行時刻をフォーマットして取得します。
     * 
     * @return 次回実行時刻の文字列
     */
    public final String getFormattedNextTime() {
        // Uses the "yyyy-MM-dd HH:mm" form set up in the constructor.
        return dateFormat.format(nextTime.getTime());
    }

    /**
     * タイマーを開始します。
     */
    public final void startTimer() {
        timer.start();
    }

    /**
     * タイマーを停止します。
     * 
     * @param fail
     *            失敗したかどうかのフラグ
     */
    public final void stopTimer(boolean fail) {
        timer.stop(fail);
        // The run text combines nextTime as it is at stop time, before any deferred recalculation
        // in setState, with the elapsed time.
        lastRunTimeStr = timer.formatWithElapsed(nextTime);
    }

    /**
     * 状態をセットします。実行を終える際にも使用します
     * 
     * @param newState
     *            新しい状態
     */
    public final synchronized void setState(char newState) { // 実行終了時にも使用される
        // A recalculation deferred by resetNextTime during a run is applied before the new state
        // is stored, using the shared cached time.
        if (pendingRecalc) {
            nextTime.setTime(now);
            computeNextTime();
            pendingRecalc = false;
        }
        state = newState;
    }

    /**
     * 指定したスケジュールファイルのパスでタスクを作成します。
     * 
     * @param scheduleFilePath
     *            スケジュールファイルのパス
     * @return 作成されたスケジュールタスク
     */
    public static TaskInfo createForPath(String scheduleFilePath) {
        // Only the path and file name are set; all schedule fields keep their defaults.
        final TaskInfo scheduledTask = new TaskInfo();
        scheduledTask.setFilePath(scheduleFilePath);
        return scheduledTask;
    }

    /**
     * スケジュールタスクを比較します。
     * 
     * @param obj
     *            オブジェクト
     * @return 判定の結果
     */
    public boolean equals(Object obj) {
        // Tasks are equal when their schedule file names match, so the directory part of filePath
        // is not compared.
        if (this == obj) {
            return true;
        }
        if (obj instanceof TaskInfo) {
            if (((TaskInfo) obj).fileName.equals(fileName)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /** スケジュールファイルのフルパスを保持します。 */
    public String filePath;

    /** スケジュールファイル名を保持します。 */
    public String fileName;

    /**
     * 文字列中の日付パターン($OZ.#D/フォーマット/#D$、$OZ.#D/フォーマット/#D+n$、$OZ.#D/フォーマット/#D-n$)を日付に展開します。
     * 
     * @param src
     *            変換対象文字列
     * @return 変換された文字列
     * @throws SchedulerException
     *             日付パターンの書式に関する例外
     */
    public String expandDatePattern(String src) throws SchedulerException {

        // Only the first pattern in src is replaced; "log_$OZ.#D/yyyyMMdd/#D-1$.txt" becomes the
        // previous day's date in yyyyMMdd form between "log_" and ".txt".
        if (null == src) {
            return null;
        }

        // begin日付フォーマットの検索
        int beginIndex = src.indexOf("$OZ.#D/");
        // A string without "$OZ.#D/" is returned unchanged.
        if (-1 == beginIndex) { // 置換対象文字列なし
            return src;
        }

        // end日付フォーマットの検索
        int endIndex;
        int tailIndex;
        final Calendar c = new GregorianCalendar();
        // For "/#D$" the date is the current time and tailIndex points at the closing '$'.
        if (-1 != (endIndex = src.indexOf("/#D$", beginIndex))) {
            // format : '/#D$', 現在の日時をフォーマットして置換する
            tailIndex = endIndex + 3;
        } else { // format : '/#D+n$' or '/#D-n$'
            char op = '+'; // 'P' or 'M' : date operation (+/-)
            // "/#D+" is searched before "/#D-", and the number runs from after the operator to the
            // next '$'.
            if (-1 != (endIndex = src.indexOf("/#D+", beginIndex))) {
                op = 'P';
            } else if (-1 != (endIndex = src.indexOf("/#D-", beginIndex))) {
                op = 'M';
            } else {
                throw new SchedulerException(src + " : can't find '/#D $' or '/#D[op]'");
            }
            // search end_of_date
            if (-1 == (tailIndex = src.indexOf('$', endIndex))) {
                throw new SchedulerException(src + " : can't find '$' following '/#D[op][num]'");
            }
            // calc date_plus
            int date_plus = 0;
            try {
                if (op == 'P') {
                    date_plus = Integer.parseInt(src.substring(endIndex + 4, tailIndex).trim());
                } else { // op == 'M'
                    date_plus = -Integer.parseInt(src.substring(endIndex + 4, tailIndex).trim());
                }
                // set date
                c.add(Calendar.DATE, date_plus);
            } catch (java.lang.NumberFormatException nfe) {
                throw new SchedulerException(src + " : invalid number format in '/#D[op][num]$'");
            }
        }

        // create simple date format
        final SimpleDateFormat sdf = new SimpleDateFormat(src.substring(beginIndex + 7, endIndex));
        final String dateStr = sdf.format(c.getTime());

        // Everything from "$OZ.#D/" through the closing '$' is replaced by the formatted date.
        return src.substring(0, beginIndex) + dateStr + src.substring(tailIndex + 1);
    }

    /**
     * スケジュールファイルのパスを設定し、ファイル名を取得します。
     * 
     * @param path
     *            スケジュールファイルのパス
     */
    public final void setFilePath(String path) {
        this.filePath = path;
        // fileName is the last path component, the value equals compares.
        fileName = new File(this.filePath).getName();
    }

    /**
     * 月末の日にちを返します。
     * 
     * @param year
     *            年
     * @param month
     *            月
     * @return 日にち
     */
    public static int lastDayOfMonth(int year, int month) {
        // Returns the last day of a zero-based month; for month 1 (February) of a leap year, the
        // 1st plus one month is March 1 and one step back gives 29.
        int nominalEndDate = 0;
        Calendar cal = new GregorianCalendar();
        cal.setLenient(false);
        cal.set(year, month, 1);
        int check_month = cal.get(Calendar.MONTH);
        cal.add(Calendar.MONTH, 1);
        // Adding a month to the 1st always changes the month, so this branch always runs and the
        // loop stops after one step back.
        if (check_month != cal.get(Calendar.MONTH)) {
            do {
                cal.add(Calendar.DATE, -1);
            } while (check_month != cal.get(Calendar.MONTH));
            nominalEndDate = cal.get(Calendar.DAY_OF_MONTH);
        }
        return nominalEndDate;

    }

}
