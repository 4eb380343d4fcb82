package oz.script.js.constant;

/**
 * Query execution unit selectors, applied per data module or per data set.
 */
public class ODIFetchUnitConst {
    /**조회 처리 단위 타입 : 데이터모듈 단위로 Query 수행을 진행 */
    public  static final int    DM_PER_DATAMODULE = 0x017C;
    /** 조회 처리 단위 타입 : 데이터셋 단위로 Query 수행을 진행 */
    public  static final int    DM_PER_DATASET    = 0x017F;
}
