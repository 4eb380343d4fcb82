/*
 * Data store that serves result sets from an OZMultiSetDataStore implementation named by class.
 * setAttr reads the class name and an argument. init then loads that class by name, creates an
 * instance with its no-argument constructor and passes the argument to the instance's init. The
 * result set getters delegate to that instance, so they need init to have succeeded first, since
 * store is null until then.
 */
package oz.dm.meta;

import java.io.PrintWriter;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;
import oz.uds.OZMSIResultSet;
import oz.uds.OZMultiSetDataStore;
import oz.uds.OZUserDataStoreException;

public class OZMSIDataStore extends OZAbstractDataStore {

	private String className;
	protected OZMultiSetDataStore store;

	protected String argument = "";

	public String getArgument() {
		return argument;
	}

	public void setArgument( String argument ) {
		this.argument = argument;
	}

	public void setClassName( String className ) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
	
	public String getDBSessionID(){
        return "";
    }

	public OZMSIResultSet[] getResultSets() {
		return store.getResultSetList();
	}

	public OZMSIResultSet getMSIResultSet( String prefix ) {
		return store.getResultSet( prefix );
	}

	public void init() throws OZBindException {
		createObject();
		initialize();
	}

	public void free() {
		// Nothing to do.
	}

	public void debugInfo( PrintWriter out ) {
		// nothing to do.
	}

	/**
	 * A missing class gives code 10104001 and illegal access 10104002; other errors while creating
	 * the object, such as a null class name, give 10104003.
	 */
	protected void createObject() throws OZBindException {
		try {

			Object obj = Class.forName( className ).newInstance();

			if ( obj instanceof OZMultiSetDataStore ) {
				store =  (OZMultiSetDataStore)obj;
			} else {
				String msg = "[Class Name : "+className+"] This is not a subclass of oz.uds.OZMultiSetDataStore";
				cat.error(Helper.msg(10104005, getDataModule().getODIFilename(), getName(), msg));
				throw PolicyExceptionFactory.createBindException(10104005, getName(), msg);
			}
		} catch ( ClassNotFoundException e ) {
			String msg = "[Class Name : "+className+"Can't find this class. Check your CLASSPATH";
			cat.error(Helper.msg(10104001, getDataModule().getODIFilename(), getName(), msg),e);
			throw PolicyExceptionFactory.createBindException(10104001, getName(), msg, e);
		} catch ( IllegalAccessException e ) {
			String msg = "Illegal access to a class file.";
			cat.error(Helper.msg(10104002, getDataModule().getODIFilename(), getName(), msg),e);
			throw PolicyExceptionFactory.createBindException(10104002, getName(), msg, e);
		} catch ( Throwable e ) {
			String msg = "Fail to create OZMultiSetDataStore object.";
			cat.error(Helper.msg(10104003, getDataModule().getODIFilename(), getName(), msg),e);
			throw PolicyExceptionFactory.createBindException(10104003, getName(), msg, e);
		}
	}
	
	/**
	 * Requires createObject to have set store first; an OZUserDataStoreException from init becomes
	 * a bind exception with code 10104004 that carries its message.
	 */
	protected void initialize() throws OZBindException {
		try {
			store.init( argument );
		} catch ( OZUserDataStoreException e ) {
			cat.error(Helper.msg(10104004, getDataModule().getODIFilename(), getName(),
																	"Occured Exception for invocating init() method."), e);
			throw PolicyExceptionFactory.createBindException(10104004, getName(), e.getMessage(), e);
		}
	}

	public OZMultiSetDataStore getMSDS() {
		return this.store;
	}
	
    /**
     * Both values are assigned even when the attribute is missing, so a missing ARGUMENT replaces
     * the "" default with null.
     */
    public void setAttr(AttributeList alist){
	    super.setAttr(alist);

	    className = alist.getValue("CLASSNAME");
	    argument = alist.getValue("ARGUMENT");
    }
	
	public int getODI_ClassID(){
	    return OZComponent.OZMSISTORE;
	}

    public int getJavaScriptEventID(){
        return 0;
    }
}
