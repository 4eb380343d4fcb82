package oz.script.js.constant;

/**
 * Fetch mode flags; concurrent and batch differ only in the lowest bit.
 */
public class ODIFetchTypeConst {
    /**조회 조건 타입 : Query 수행을 Concurrent 하게 수행하도록 한다 */
    public  static final int    DM_CONCURRENT_FETCH = 0x0010;
    /** 조회 조건 타입 : Query 수행을 Batch 하게 수행하도록 한다 */
    public  static final int    DM_BATCH_FETCH      = 0x0011;
}
