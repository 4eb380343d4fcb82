/*
 * Measures how long one task run takes and formats it: start and stop record wall-clock
 * milliseconds, getElapsed turns their difference into minutes and hundredths of seconds, and
 * formatWithElapsed appends that to a formatted time.
 */
package oz.scheduler.task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 時刻管理クラスです。
 * 
 */
public class TaskTimer {

    private long startMillis; // 経過時間計算開始時刻
    private long endMillis; // 経過時間計算終了時刻
    private boolean ended;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 次実行時刻で使用される表示フォーマット

    /**
     * 開始時刻を設定します。
     */
    public void start() {
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * 終了時刻を設定します。
     * 
     * @param completed
     *            停止時に保持するフラグ
     */
    public void stop(boolean completed) {
        // The flag is stored as given; the end time is taken after it.
        this.ended = completed;
        this.endMillis = System.currentTimeMillis();
    }

    /**
     * 経過時刻を表示します。
     * 
     * @return 経過時刻
     */
    public String getElapsed() {
        StringBuffer sb = new StringBuffer();
        long elapsedMillis = endMillis - startMillis;

        // 125,340 ms gives 2 minutes and a 5,340 ms remainder, which /10 and /100.0 turn into
        // 5.34, printed " (2m 5.34s)"; 980 ms prints " (0.98s)" since zero minutes are left out.
        int elapsedMin = (int) (elapsedMillis / (60 * 1000));
        float elapsedSec = (float) ((elapsedMillis % (60 * 1000)) / 10 / 100.0);

        sb.append(" (");
        if (elapsedMin != 0) {
            sb.append(elapsedMin).append("m ");
        }
        sb.append(elapsedSec).append("s");
        sb.append(')');

        return sb.toString();
    }

    /**
     * 指定された時刻をフォーマットし、経過時刻と共に返します。
     * 
     * @param cal
     *            時刻
     * @return フォーマットされた時刻と経過時刻
     */
    public String formatWithElapsed(Calendar cal) {
        // The time uses "yyyy-MM-dd HH:mm" and is followed directly by the elapsed text.
        return dateFormat.format(cal.getTime()) + this.getElapsed();
    }
}
