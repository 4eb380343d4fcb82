package oz.framework.api;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMonitorAPI;
import oz.server.monitor.MemoryStatus;
import oz.server.monitor.Versions;

/**
 * oz server 모니터링 api
 * 
 */
public class Monitor {
    /**
     * Package-private rather than private, so other classes in oz.framework.api can reach this
     * field directly.
     */
    OZFrameworkMonitorAPI monitorApi;
    
    public Monitor(String host, int port, String id, String password, boolean autoLogin) throws OZCPException {
        this.monitorApi = new OZFrameworkMonitorAPI(host, port, id, password, autoLogin);
    }

    public Monitor(String host, int port, String id, String password) throws OZCPException {
        this(host, port, id, password,false);
    }

    /**
     * The extra flag is passed straight to the monitor client as its useUSL flag.
     */
    public Monitor(String host, int port, String id, String password, boolean autoLogin,boolean useUSL) throws OZCPException {
        this.monitorApi = new OZFrameworkMonitorAPI(host, port, id, password, autoLogin,useUSL);
    }
    
    public Monitor(String url, String id, String password, boolean autoLogin) throws OZCPException {
        this.monitorApi = new OZFrameworkMonitorAPI(url, id, password, autoLogin);
    }

    public Monitor(String url, String id, String password) throws OZCPException {
        this(url, id, password,false);
    }
    
    public Monitor(String url, String id, String password, boolean autoLogin,boolean useUSL) throws OZCPException {
        this.monitorApi = new OZFrameworkMonitorAPI(url, id, password, autoLogin,useUSL);
    }
    
    /**
     * server 메모리 관련 정보를 얻는다.
     * @see oz.server.monitor.MemoryStatus
     */
    public MemoryStatus getMemoryInfo() throws OZCPException {
        return monitorApi.getMemoryInfo();
    }
    
    /**
     * 버전 정보를 얻는다.
     * @see oz.server.monitor.Versions
     */
    public Versions getVersions() throws OZCPException {
        return monitorApi.getVersions();
    }
    
    /**
     * 모니터 로그를 받아온다.
     * @return 로그 데이터
     */
    public byte[] downloadMonitorLog() throws OZCPException {
        // Returns the whole log in memory. For large logs, use the overload that writes to a file
        // instead.
        return monitorApi.downloadMonitorLog();
    }
    
    /**
     * 모니터 로그를 받아와 주어진 파일로 저장한다.
     */
    public void downloadMonitorLog(String saveFilePath) throws OZCPException, IOException {
        // The client writes the file itself. An IOException from that write reaches the caller
        // unwrapped, alongside OZCPException.
        monitorApi.downloadMonitorLog(saveFilePath);
    }
    
}
