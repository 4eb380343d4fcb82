package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Connection;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.ds.DataSourceManager;
import oz.framework.ds.DataSourceException;
import oz.framework.policy.PolicyExceptionFactory;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.udd.IParameterRef;
import oz.util.StringUtil;

/**
 * DatabaSe에 대한 를 Connection하기 위해 필 요 한 정보들을 가지고 있다.
 * 즉, OZ Report File 상의 DataSource Tag 에 설 정 해 놓은 정보들을
 * 이용하여 DB 정보 를 초기화 한다.
 */
public abstract class OZAbstractDataStore extends OZAbstractComponent implements OZDataStore {
    public static final int ERR_BASE = 11500;

    /**
     * 상위에 포함된 OZDataModule 객체
     */
    public OZDataModule module;

    private OZDelegate delegate = null;

    public OZDelegate getDelegate() {
        return delegate;
    }

    protected OZAbstractDataStore() {
    }

    /**
     * OZDataModule 위에는 여러개의 OZDataStore들이 존재할 수 있으므로, OZDataModule 에 자신을 등록한다.
     *
     * @param parent OZDataModule
     */
    public void setParent(OZComponent parent) {
        // The cast fails with ClassCastException unless the parent is an OZDataModule; registering
        // here is what makes the module aware of this store.
        module = (OZDataModule) parent;
        module.addDataStore(this);
    }

    public final OZDataModule getDataModule() {
        return module;
    }

    public void PrintInfo(PrintStream _out) {
        _out.println("<<OZAbstractDataStore Info>>");
        if (module != null) {
            module.PrintInfo(_out);
        }
        _out.println("<</OZAbstractDataStore Info>>");
        _out.println();
    }

    /**
     * 데이타 모델에서 사용되는 세션 밑 커넥션 아이디
     *
     * @return 세션 아이디
     */
    public String getDBSessionID() {
        return "";
    }

    /**
     * To run local jdbc transaction mode
     *
     * @return Connection to local DBMS
     */
    public Connection getDACConnection() throws OZBindException {
        // Local JDBC transactions are unsupported by default; subclasses that have a DAC
        // connection override this, commit and rollback together.
        throw PolicyExceptionFactory.createBindException("Not supported");
    }


    private boolean uds = false;
    private boolean delegateEnabled;
    private boolean setDacEnabled;

    /**
     * 현재 해당 DataStore 가 UDS 인지 여부 설정
     */
    public void setUDS(boolean _b) {
        uds = _b;
    }

    /**
     * 현재 해당 DataSource 가 UDS 인지 여부 확인
     */
    public boolean isUDS() {
        return uds;
    }

    /**
     * UDS 인 경우 . DAC 에서 커밋 된 경우 id 값이 리턴
     */
    public String commit() throws OZBindException {
        throw PolicyExceptionFactory.createBindException("Not supported");
    }

    /**
     * UDS 인경우 DAC 롤백 수행
     */
    public void rollback() throws OZBindException {
        throw PolicyExceptionFactory.createBindException("Not supported");
    }

    public boolean useDelegate() {
        return delegateEnabled;
    }

    public boolean enableSetDAC() {
        return setDacEnabled;
    }

    public void setAttr(AttributeList attlist) {
        super.setAttr(attlist);

        String optionalDelegateName = attlist.getValue("DAC_DELEGATE");
        // A null or empty DAC_DELEGATE turns delegation off, and then delegate stays null and
        // DAC_SETENABLE is never read.
        delegateEnabled = !StringUtil.isEmpty(optionalDelegateName);
        if (delegateEnabled) {
            delegate = new OZDelegate(optionalDelegateName, attlist.getValue("DAC_DELEGATE_LIB"));
            String enabledByDatasource = attlist.getValue("DAC_SETENABLE");
            // setDacEnabled keeps its false default when DAC_SETENABLE is absent; any value other
            // than "true", ignoring case, sets it false.
            if (!StringUtil.isEmpty(enabledByDatasource)) {
                setDacEnabled = "true".equalsIgnoreCase(enabledByDatasource);
            }
        }
    }

    /**
     * OZQuery 등의 작업이 필 요 하면 그 이전에 필요하다.
     * <p/>
     * DAC_DELEGATE 옵션이 설 정 된 경우에만 동작 한다.
     *
     * @throws Exception If initialization is not successful
     */
    public final void initDelegate() throws Exception {
        // Order matters: the delegate is prepared, then given the module parameters, then the
        // subclass hook runs, and init comes last, so init sees both.
        if (delegateEnabled) {
            delegate.prepareInitialization();
            if (delegate.getImplementation() instanceof IParameterRef) {
                ((IParameterRef) delegate.getImplementation()).setParameter(((OZDataModuleImpl) module).getParameters());
            }
            if (cat.isDebugEnabled()) {
                cat.debug("Success to pass oz parameters");
            }
            prepareDelegateInitialization();
            if (cat.isDebugEnabled()) {
                cat.debug("Success to prepare delegate initialization");
            }
            delegate.init(getAttr().getValue("DAC_DELEGATE_INIT_PARAM"));
        }
    }

    /**
     * To support application specific operation on
     * preparing delegate invocation. Application specific settings
     * are performed here.
     */
    protected void prepareDelegateInitialization() {
    }

    public final String replaceParameter(String expr) throws OZBindException {
        try {
            // Null and empty input come back unchanged, so no handler is built for them.
            if (expr == null || "".equals(expr)) return expr;

            _ParamterHandler handler = new _ParamterHandler(getName());

            handler.setup(getDataModule(), expr);
            expr = handler.getParsedString();
        } catch (OZBindException be) {
            // The original exception is rethrown after logging; the message only adds the
            // expression that failed to parse.
            String msg = be.getAllInformation() + "[Key : " + expr + "] Paramter parsing Error.";
            cat.error(msg);
            throw be;
        }
        return expr;
    }

    /**
     * To get resolved data source attribute of the statement.
     *
     * @param name              The name of the statement
     * @param rawAttributeList  Attribute list before resolving
     * @param consideredAliasDS If resolved attribute from alias preferences is
     *                          considered,it is <code>true</code>.
     * @return Real data source list to connect to the data source
     * @throws oz.dm.OZBindException To inform the occurred exception
     */
    public final AttributeList getDataSourceAttribute(String name, AttributeList rawAttributeList,
                                                      boolean[] consideredAliasDS)
            throws OZBindException {
        // consideredAliasDS is an optional out-parameter; only its first slot is written, and it
        // is reset first so a non-alias return reads false.
        if (null != consideredAliasDS && 0 < consideredAliasDS.length) {
            consideredAliasDS[0] = false;
        }

        try {
            String useMultiDsStr = rawAttributeList.getValue("USEALIAS");
            // Aliasing applies only when USEALIAS is "true", ignoring case; otherwise the raw
            // attributes are returned untouched.
            if (!"true".equalsIgnoreCase(useMultiDsStr)) {
                return rawAttributeList;
            } else {
                if (null != consideredAliasDS && 0 < consideredAliasDS.length) {
                    consideredAliasDS[0] = true;
                }
            }

            DataSourceManager manager = null;
            // In bare stand-alone mode a manager is built from ALIASFILENAME on every call;
            // otherwise the shared one from ResourceManager is used.
            if (OZServer.isBareStandAlone) {
                manager = new DataSourceManager(rawAttributeList.getValue("ALIASFILENAME"));
            } else {
                ResourceManager resMgr = ResourceManager.getInstance();
                manager = resMgr.getDataSourceManager();
            }

            String aliasString = rawAttributeList.getValue("ALIAS");
            // Parameters in ALIAS are substituted before resolving, so the alias name can depend
            // on report parameters.
            String resolvedString = replaceParameter(aliasString);
            AttributeList realAttributeList = manager.resolve(resolvedString,
                                                              name,
                                                              getDataModule().getParameterFlag());
            return realAttributeList;
        } catch (ResourceManagerException e) {
            String msg = "Failed to load data source properties. "
                    + e.getMessage();
            cat.error(msg, e);
            throw PolicyExceptionFactory.createBindException(e.getErrorCode(), getName(), msg);
        } catch (DataSourceException e) {
            String msg = "Failed to resolve data source. "
                    + e.getMessage();
            cat.error(msg, e);
            throw PolicyExceptionFactory.createBindException(e.getErrorCode(), getName(), msg);
        }
    }

    /**
     * required to do some initialization work
     */
    public abstract void init() throws OZBindException;

    /**
     * required to do some release work
     */
    public abstract void free();

}
