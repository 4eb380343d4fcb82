/*
 * Loads a delegate class by name and forwards data-access calls to it. prepareInitialization must
 * run first: it creates the instance, gives it the logger when it implements ILoggerRef, and casts
 * it to IDelegate. After that, init, close, insert, update, delete, commit and rollback pass
 * straight through to that object.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Dictionary;

import oz.framework.dac.OZDACItem;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.udd.IDelegate;
import oz.udd.ILoggerRef;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
* <code>OZDelegate</code>. 
* 외부화된 delegate컴포넌트를 관리한다.
******************************************************************************/
public class OZDelegate {
	/**
	 * 로거
	 */
	private OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Delegate");
	
	/**
	 * 클래스명
	 */
	private String className;
	private String libraryPath;
	
	/**
	 * 객체
	 */
	private Object implementation;
	
	/**
	 * 객체
	 */
	private IDelegate delegate;
	
	
	/**
	 * Returns null until prepareInitialization has created the instance.
	 */
	public Object getImplementation()
	{
		return implementation;
	}
	
	protected OZDelegate(String className, String libraryPath) {
		super();
		this.className = className;
		this.libraryPath = libraryPath;
	}
	
	/**
	 * implementation객체를 생성한다.
	 * @throws Exception
	 */
	public void prepareInitialization() throws Exception {
		/* DesignTime에 라이브러리를 위한 처리 */
		if(OZServer.isBareStandAlone && !StringUtil.isEmpty(libraryPath)){
			// In bare stand-alone mode with a library path set, the class is loaded from that file
			// through a new URLClassLoader. Any failure is logged and leaves implementation null,
			// so the Class.forName fallback below takes over.
			try{
				// OZHOME 경로를 치환해 준다.
				libraryPath = PathProperties.getInstance().replaceOZHOME(libraryPath);
				
				URL urlList[] = new URL[1];
				urlList[0] = new File(libraryPath).toURL();
				ClassLoader classLoader = new URLClassLoader(urlList);
				implementation = classLoader.loadClass(className).newInstance();
				logger.debug("Success to load design time library");
			}catch(Exception e){
				 logger.error("Error loading design time library. ", e);
			}
		}
		if(null==implementation) {
			implementation = Class.forName(className).newInstance();
		}
		// logger 설정
		if(implementation instanceof ILoggerRef) {
			((ILoggerRef)implementation).setLogger(logger);
		}
		// Throws ClassCastException if the loaded class does not implement IDelegate.
		delegate = (IDelegate)implementation;
	}
	
	/**
	 * Calling this before prepareInitialization throws NullPointerException, because delegate is
	 * still null.
	 */
	public void init(String adapterconf) throws Exception {
		delegate.init(adapterconf);
	}
	
	public void close() {
		delegate.close();
	}
	
	public String insert(OZDACItem dacItem, Dictionary properties) throws Exception {
		return delegate.insert(dacItem, properties);
	}

	public String update(OZDACItem dacItem, Dictionary properties) throws Exception {
		return delegate.update(dacItem, properties);
	}

	public String delete(OZDACItem dacItem, Dictionary properties) throws Exception {
		return delegate.delete(dacItem, properties);
	}

	public String commit() throws Exception {
		return delegate.commit();
	}

	public void rollback() throws Exception {
		delegate.rollback();
	}

}
