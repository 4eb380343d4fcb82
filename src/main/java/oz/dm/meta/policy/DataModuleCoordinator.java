package oz.dm.meta.policy;

/**
 *
 * 클라이언트 메타정보와 서버 데이타 모듈과의 정책을 정의한다.
 */
public class DataModuleCoordinator
{
    public DataModuleCoordinator()
    {
    }
    
    /**
     *
     * 클라이언트 메타정보에 대응하는 서버 데이타모듈의 타입을 반환한다.
     */
    public static int GetDataModuleType(int clientMetaType)
    {
        // Unknown client types fall back to 17, the same module type as client type 32, so callers
        // always get one of two values.
        switch (clientMetaType) {
        case 32: {
            return 17;
        }
        case 33: {
            return 19;
        }
        default:
            return 17;
        }
    }
}
