/*
 * Exposes another data set of the same data module, named by the SUBJECTSET attribute, as one
 * converted HCDataSet that this store caches and shares. init looks up the subject set and marks
 * it as a shadow-set source. getSubjectHCDataSet or getSubjectRTHCDataSet then binds the subject
 * if needed, converts it once, moves to its first row, and keeps the result until free or SetHCSet
 * replaces it. A row counter, kept by SetRowNo and IncRowNo, lets callers track their position in
 * the shared set.
 */
package oz.dm.meta;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;

public final class OZShadowDataStore extends OZAbstractDataStore
{
	private String subjectSetName;
	private OZDataSet dataSet;
	private HCDataSet hcDataSet;
	/**
	 * Starts at -1 and changes only through SetRowNo and IncRowNo; free does not reset it.
	 */
	int rowNo=-1;
	/**
	 * Set to true when the cached set is created and its first next() finds no row, so an empty
	 * subject set starts out ended.
	 */
	private  boolean endUp;
	public HashMap logTrace;
	public boolean isEndUp(){
		return endUp;
	}
	public void setEndUp(){
		 endUp = true;
	}
	public void setEndUp(boolean endUp){
		 this.endUp = endUp;
	}

	public String getSubjectSetName() {
		return subjectSetName;
	}
	public void setSubjectSetName(String subjectSetName) {
		this.subjectSetName = subjectSetName;
	}
	
	/**
	 * Must run before either getSubject method, since both dereference dataSet. If subjectSetName
	 * does not resolve in the data module (including null when SUBJECTSET was absent), it logs and
	 * throws bind exception 10106001.
	 */
	public void init() throws OZBindException {
		dataSet = this.getDataModule().getDataSet(subjectSetName);
		
		if(dataSet==null)
		{
			String tmp = "[Source set name : "+subjectSetName+"] Can't find this dataset.";
			cat.error(Helper.msg(10106001,getDataModule().getODIFilename(),getName(),tmp));
			throw  PolicyExceptionFactory.createBindException(10106001,getName(),tmp);
		}
		dataSet.setShadowSetSource(true);
	}

	/**
	 * The close error is swallowed so free always completes. Because the subject name is cleared,
	 * a later init needs a new name from setAttr or setSubjectSetName. endUp and rowNo keep their
	 * values.
	 */
	public void free() {
		dataSet=null;
		if(hcDataSet!=null){
			try{((HCAbstractDataSet)hcDataSet).Close();}catch(Exception ignored) {}
		
			hcDataSet = null;
		}
		subjectSetName = null;
		
	}  
	
	/**
	 * Builds the cached set only on the first call; later calls return it and ignore moduler. An
	 * unbound subject is bound first, and a subject still being bound raises 10106003. The first
	 * data set of the moduler group named subjectSetName is then converted, and the first next()
	 * decides endUp.
	 */
	public HCDataSet getSubjectHCDataSet(IDataModule moduler) throws OZBindException{
		if(hcDataSet==null)
		{
			if(dataSet.getState()==0)//Source-Set를 Binding
			{
				cat.info("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+"> Source-Set diden't bind yet. So bind now." );
				dataSet.bind(moduler);
			}
			else if(dataSet.getState()==1)//현제 Binding 진행중 즉 이것은 recursive binding 오류를 말함 
			{
				String tmp ="Source-Set and Master-Set (or masterset of masterset, ..) are same. This is not allowed.";
				cat.error(Helper.msg(10106003,getDataModule().getODIFilename(),getName(),tmp));
				throw  PolicyExceptionFactory.createBindException(10106003,getName(),tmp);
						
			}	
			
			IDataSetGrp dataSetGrp =moduler.GetDataSetGrp(subjectSetName);
			if(dataSetGrp==null || dataSetGrp.GetDataSetSize() ==0)
				throw new RuntimeException("[OZ Internal Error : OZShadowDataStore] BCDataLIst is null.");
			
			IDataSet ids = dataSetGrp.GetDataSet(0);
			try {

					// An IOException from the conversion becomes bind exception 10107001 carrying
					// its message.
					hcDataSet = new ConvertI2HC().Transe(dataSetGrp.GetHidden(),ids, moduler, dataSetGrp.GetDataSetName());
				
			} 
			catch(IOException e)
			{
				throw  PolicyExceptionFactory.createBindException(10107001,getName(),e.getMessage());
			}
			
			// 첫 행이 없으면(emptySet) endUp 상태가 된다.
			this.endUp = !hcDataSet.next();
		}
		return hcDataSet;	
	}

    /**
     * Real-time variant of getSubjectHCDataSet. It binds through BindRealTimeReport writing to
     * outStream, takes the bound set from getBindSet, and converts it with TranseRTShadow under
     * the data set's own name. Caching, the 10106003 check and the endUp rule are the same.
     */
    public HCDataSet getSubjectRTHCDataSet(IDataModule moduler,OZDataOutputStream outStream) throws OZBindException{

		if(hcDataSet==null)
		{
			IDataSet aaset=null;
			if(dataSet.getState()==0)//Source-Set를 Binding
			{
				cat.info("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+"> Source-Set didn't bind yet. So bind now. ");
				dataSet.BindRealTimeReport(moduler,outStream);
			}
			else if(dataSet.getState()==1)//현제 Binding 진행중 즉 이것은 recursive binding 오류를 말함
			{
				String tmp ="Source-Set and Master-Set (or masterset of masterset, ..) are same. This is not allowed.";
				cat.error(Helper.msg(10106003,getDataModule().getODIFilename(),getName(),tmp));
				throw  PolicyExceptionFactory.createBindException(10106003,getName(),tmp);

			}
			if(aaset==null)
				aaset=dataSet.getBindSet();


			try {
					hcDataSet = new ConvertI2HC().TranseRTShadow(aaset, moduler, dataSet.getName());
			}
			catch(IOException e)
			{
				throw  PolicyExceptionFactory.createBindException(10107001,getName(),e.getMessage());

			}
			// 첫 행이 없으면(emptySet) endUp 상태가 된다.
			this.endUp =! hcDataSet.next();
		}
		return hcDataSet;
	}

	public void setAttr(AttributeList attrs)
	{
		super.setAttr(attrs);
		// The SAX AttributeList returns null for an absent attribute, which init then reports as
		// an unknown set.
		subjectSetName = attrs.getValue("SUBJECTSET");
	}

	public void _write(PrintStream out)
	{
		out.print("  <OZShadowDataStore> [NAME:"+getName()+"]");
		out.println(" [SubjectSet:"+subjectSetName+"] " );

	}

  /**
   * Replaces the cache without closing the previous set. A non-null value makes both getSubject
   * methods return it directly, without binding and without touching endUp.
   */
  public void SetHCSet(HCDataSet aDataSet){
    hcDataSet = aDataSet;
  }
	public HCDataSet GetHCSet(){
    return hcDataSet;
  }
  public void SetRowNo(int arowNo){
    rowNo = arowNo;
  }
	public int GetRowNo(){
    return rowNo;
  }
	public void IncRowNo(){
    rowNo++;
  }

	public int getODI_ClassID(){

		return OZComponent.OZGROUPDATASTORE;
	}

	public int getJavaScriptEventID()
	{
		return	2003;
	}
}
