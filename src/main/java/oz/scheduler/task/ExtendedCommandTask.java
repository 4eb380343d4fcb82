package oz.scheduler.task;

/**
 * 実行方法 3 のコマンドタスクです。
 * 
 */
public class ExtendedCommandTask extends ReportTask {
    /**
     * 実行方法 3 でタスクが生成されます。
     */
    public ExtendedCommandTask() {
        // Mode 3 is one of the values that setMode keeps. Any other value would collapse to 0.
        setMode(3);
    }
}
