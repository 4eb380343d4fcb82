/*
 * Serves repository distribution requests. fetchMessage asks the repository adapter for a stream
 * of repository content and hands it to an OZRepositoryResponseDistribution, which is then written
 * to the output. Type 407 distributes everything under a root path and type 408 distributes a list
 * of item ids. Any other type is rejected with error code 10903000 before a response is written.
 * Repository, resource and I/O failures are logged and rethrown as OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManagerException;

public class OZRepositoryRequestDistribution extends
                           				OZRepositoryRequestDistributionCM {
    
    public void fetchMessage(OZDataOutputStream out,
            				 HttpServlet httpservlet,
            				 HttpServletRequest httpservletrequest) throws OZCPException {
        
        try {
            cat.debug("Reading Message is successfully completed");
            
            OZRepositoryResponseDistribution msgRes = new OZRepositoryResponseDistribution();
            OZRepositoryAdapterManager repositoryManager = OZRepositoryAdapterFactory.getInstance();
            
            msgRes.setType(this.getType());
            this.translateEnv(msgRes.getEnvironment());
            
            // sub type 별 처리
            switch(this.getType()) {
            
                // 카테고리 하위에 있는 모든 아이템, 카테고리 트리를 가져온다.
                case 407:
                    String distributionRoot = this.getDistributionRoot();
                    cat.debug("distribute repository from " + distributionRoot);
                    // true is passed as the third argument of distributeRepository, and the
                    // returned stream is carried by the response rather than read here.
                    msgRes.setInputStream( repositoryManager.distributeRepository(sID, distributionRoot, true) );
                    
                    break;
                
                // 지정된 아이템을 요청할 때 사용한다.
                case 408:
                    msgRes.setInputStream(repositoryManager.distributeRepository(sID, this.getItemIDs()));
                    
                    break;
                    
                default:
                    // For an unsupported type the response is never written, so the caller
                    // receives only the exception.
                    throw new OZCPException(10903000, "Requested service is not supported in this version");
            }
            
            msgRes.write(out);
            
        } catch (OZRepositoryException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getErrorCode(), e.getMessage());
            
        } catch (ResourceManagerException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getMessage());
            
        } catch (IOException e) {
            cat.error("Exception occured during fetching", e);
            // I/O failures, including those raised while writing the response stream, map to the
            // fixed code 10901000.
            throw new OZCPException(10901000, e.getMessage());
            
        }
    }
    
}
