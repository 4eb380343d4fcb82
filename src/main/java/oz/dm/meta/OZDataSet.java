/*
 * Describes a data set inside a data module: its data and calculated fields, its data store, its
 * detail sets and a binding state. Binding is done against an IDataModule in one of two ways. It
 * can be a full bind, through bind or the batch and real-time variants. It can also be a dummy
 * bind, whose real-time form writes to an OZDataOutputStream.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.framework.cp.io.OZDataOutputStream;

public interface OZDataSet extends OZComponent
{
    /**
     * The state values for setState and getState run from 0 (empty) through 1 (binding) to 2
     * (bound).
     */
    public static final int	STATE_EMPTY	 = 0;
    public static final int	STATE_BINDING = 1;
    public static final int	STATE_BOUND   = 2;
    
    public void init() throws OZBindException;
    
    public void close();
    
    public IDataSet getBindSet();
    /**
     * Detail sets are attached through addDetailSet and read back with getDetailSets.
     * getMasterSetName gives the master set only as a name string.
     */
    public boolean isMaster();

    public void setState(int state);
    public int getState();
    
    public OZField getField(String name);
    public OZField[] getDataFields();
    public OZField[] getCalcFields();
    public OZDataStore getDataStore();
    public OZDataSet[] getDetailSets();
    
    public void   setBindType(int bindtype);
    public int    getBindType();
    
    /**
     * bind declares OZBindException. dummyBind declares no checked exception, and
     * dummyBindRealTime declares only the IOException that comes from writing to the stream.
     */
    public void bind(IDataModule base) throws OZBindException;
    public void dummyBind(IDataModule base);
    public void dummyBindRealTime(IDataModule base, OZDataOutputStream ozdo) throws IOException;
    
	public void addDetailSet(OZDataSet dg);
	public void addField(OZField field);

	public void setStatement(OZStatement newstatement);

	// Invalid set related
	public void SetDataFields(OZAbstractField[] newdatafields);
	public void SetState(int newstate);

	// Batch Application
	public void BindBatchApplication(IDataModule dm) throws OZBindException;

	// Real Time Report
	public void BindRealTimeReport(IDataModule dm, OZDataOutputStream dos) throws OZBindException;

	// Real Time Application
	public void BindRealTimeApplication(IDataModule dm, OZDataOutputStream dos) throws OZBindException;

	// for shadow data source
	public HCDataSet getORGRealTimeForShadow();
	// for shadow data source
	public HCDataSet bindORGRealTimeForShadow(OZResultSet rs) throws OZBindException;
	
	public Vector getRawDataFields();
	public Vector getRawCalFields();

	public String getMasterSetName();
    
	// for Invalid Set
    public void MakeInvalidSetRelation();	
    
    public boolean isSameFieldExist(OZField field);
	public void updateFields(OZDataSet ads, String odiName);
	public IDataSet GetBindedIDataSet(IDataModule dm) throws OZBindException;
	/**
	 * An OZResultSet obtained for a shadow data store has a matching releaseOZResultSet, which can
	 * also fail with OZBindException.
	 */
	public OZResultSet getOZResultSet(OZShadowDataStore oz_shadowDataStore) throws OZBindException;
    public void releaseOZResultSet(OZResultSet rs) throws OZBindException;

    /**
     * ShadowSet소스 셋 여부
     */
    public void setShadowSetSource(boolean isShadowSetSource);
    public boolean isShadowSetSource();
    
    /**
     * Set의 히든 여부 리턴 
     */
    public boolean getHidden();

	/**
	 * A set exposes its concurrent fetch size and first row only as getters. The module-level
	 * fetch size has a setter on OZDataModule.
	 */
	public int getConcurrentFetchSize();
	public int getConcurrentFirstRow();
  
	// for return default IDataSet instance.
	public IDataSet defaultBCSet();
	
    /**
     * Dynamic field loading 설정
     */
    public void setDynamicFieldLoading(boolean dfl);
    
    public void setMaxRow(int r);
    
    public void setDynamicSourceSet(boolean dynamic);
    public boolean isDynamicSourceSet();
}
