package oz.scheduler.idletime;

import org.apache.log4j.Category;

public interface OZSchedulerIdleTime{
    
    /**
     * scheduler에서 Task를 수행하지 않을 때의 idle time에 
     * 수행된다.
     * 별도의 쓰레드로 수행된다.
     */
    public void idleTimeProcess(Category cat) throws OZSchedulerIdleTimeException;
    
    /**
     * Called before idleTimeProcess is run; failures are reported through
     * OZSchedulerIdleTimeException.
     */
    public void init(Category cat) throws OZSchedulerIdleTimeException;
    
    public void release(Category cat) throws OZSchedulerIdleTimeException;
    
}
