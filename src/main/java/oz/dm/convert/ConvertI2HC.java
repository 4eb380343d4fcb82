/*
 * Converts intermediate data modules and data sets into their HC counterparts. convertField and
 * its helpers pick a BasicField subclass from a field's protocol and format codes, and
 * convertMetaSet fills an HCMetaSet's data and calculated field arrays that way. convertDataSet
 * creates the HC data set with its name, row count, raw size and per-row position list. The public
 * Transe overloads combine these steps: one copies a whole source module into destModule as set
 * lists, one replaces a single data set inside an existing set list, and the rest convert one data
 * set and attach an input stream over in-memory bytes or a file.
 */
package oz.dm.convert;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.Address;
import oz.dm.hc.BasicBinaryField;
import oz.dm.hc.BasicBooleanField;
import oz.dm.hc.BasicDateField;
import oz.dm.hc.BasicDoubleField;
import oz.dm.hc.BasicField;
import oz.dm.hc.BasicFloatField;
import oz.dm.hc.BasicIntField;
import oz.dm.hc.BasicLongField;
import oz.dm.hc.BasicSmallField;
import oz.dm.hc.BasicStringField;
import oz.dm.hc.BasicStringField2;
import oz.dm.hc.BasicTimeField;
import oz.dm.hc.BasicTimestampField;
import oz.dm.hc.HCAbstractDataModule;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCCalculatedField;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataSetFactory;
import oz.dm.hc.HCMetaSet;
import oz.dm.hc.HCSetList;
import oz.dm.hc.HCSetListFactory;
import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.IFileDataModule;
import oz.dm.intermediate.IMetaSet;
import oz.dm.intermediate.RecordInfo;
import oz.dm.stream.BAIStream;
import oz.dm.stream.DIStream;
import oz.dm.stream.FIStream;
import oz.dm.util.OZLinkedList;
import oz.dm.util.OZListIterator;

/**
 * IDataModule 을 HCDataModule 로 변환시키는 클래스이다.
 *
 */
public final class ConvertI2HC
{
	
    /**
     * Source for the module-wide Transe methods; when it is null, convertDataSet copies record
     * positions.
     */
    private IDataModule srcModule = null;
    /**
     * Target of the module-wide Transe methods; its type selects the data set factory kind, and
     * kind 1 is used when it is null.
     */
    private HCDataModule destModule = null;       
    
    public ConvertI2HC()
    {
    }
    
    public ConvertI2HC(IDataModule srcModule, HCDataModule destModule)
    {
    	this.srcModule = srcModule;
    	this.destModule = destModule;
    }
    
    /**
     * For the UTF protocol, every numeric, boolean, date, time and decimal code gets a
     * BasicStringField2. Binary codes get a BasicBinaryField, and text and unknown codes get a
     * BasicStringField.
     */
    private BasicField createUtfField(int transeType, int fmtType){
           
        switch (fmtType)
            {
            //Short
            case -6:
            case 5:
            //Integer
            case 4:
            //Long
            case -5:
            //Float
            case 7:
            //Double
            case 6:
            case 8:
            //Boolean
            case -7:
            //DATE
            case 91:
            //TIME
            case 92:
            //TIMESTAMP
            case 93:
            //DECIMAL
            case 3:
            //NUMERIC
            case 2:    

                return new BasicStringField2(transeType, fmtType);
            case -4://LONGVARBINARY
            case -3://VARBINARY
            case 2004: //BLOB
            case -2: //BINARY
                return new BasicBinaryField(transeType, fmtType);
            //String
            case 12:
            case 1:
            case -1:
            //CLOB
            case 2005:
                return new BasicStringField(transeType, fmtType);
            default:
                return new BasicStringField(transeType, fmtType);
            }
    }    
    
    /**
     * For byte arrays, each code under the labels below gets its own typed field. Decimal and
     * numeric go to BasicStringField2, and any code not listed falls back to BasicStringField.
     */
    private BasicField createByteField(int transeType, int fmtType){
        
        switch (fmtType){
        //Short
        case -6:
        case 5:
            
            return new BasicSmallField(transeType, fmtType);
        //Integer
        case 4:
            return new BasicIntField(transeType, fmtType);
        //Long
        case -5:
            return new BasicLongField(transeType, fmtType);
        //Float
        case 7:
    		return new BasicFloatField(transeType, fmtType);            
        //Double
        case 6:
        case 8:
            return new BasicDoubleField(transeType, fmtType);
        //Boolean
        case -7:
            return new BasicBooleanField(transeType, fmtType);
        //String
        case -1:
        //CLOB
        case 2005:
            
            return new BasicStringField(transeType, fmtType);
        //DATE
        case 91:
            return new BasicDateField(transeType, fmtType);
        //TIME
        case 92:
            return new BasicTimeField(transeType, fmtType);
        //TIMESTAMP
        case 93:
            return new BasicTimestampField(transeType, fmtType);
        //DECIMAL
        case 3:    
            return new BasicStringField2(transeType, fmtType);
        //NUMERIC
        case 2:
            
        	return new BasicStringField2(transeType, fmtType);
        //LONGVARBINARY
        case -4:
        //VARBINARY
        case -3:
        //Binary :: Blob
        case 2004:
        //BINARY
        case -2:
            return new BasicBinaryField(transeType, fmtType);
        
        //String
        case 12:
        case 1:
            return new BasicStringField(transeType, fmtType);
        default:
            return new BasicStringField(transeType, fmtType);
        }        
        
    }
    
    /**
     * Any protocolType other than 2 is treated as a byte array.
     */
    private BasicField createField(int protocolType, int transeType
                               ,int fmtType)
    {
        // 2 : UTF 프로토콜
        if (protocolType == 2) {
            return createUtfField(transeType, fmtType);
        }
        else {
            return createByteField(transeType, fmtType);
        }        
    }
    
    private BasicField convertField(int protocolType, IBasicField irField)
    {
        // The source field's GetFmtType value is used as the transe type and its GetFieldType
        // value as the format code, in that order, in both branches below.
        int transeType = irField.GetFmtType();
        int fmtType = irField.GetFieldType();
        String name = irField.GetFieldName();
        boolean isParam = irField.GetIsParameter();
        // 2 : 계산 필드
        if(transeType == 2) {
        	// A calculated field carries its expression instead of a protocol-specific type, so
        	// protocolType is not consulted here.
        	HCCalculatedField hcField = new HCCalculatedField(fmtType);
        	hcField.setExpression(irField.GetExpr());
        	hcField.setFieldName(name);
        	hcField.setIsParameter(isParam);
        	return hcField;
        }
        else{
        	BasicField field = null;
        	field = createField(protocolType, transeType, fmtType);
        	field.setFieldName(name);
        	field.setIsParameter(isParam);
        	return field;
        }      
    }    
    
    /**
     * protocolName must not be null. Only the exact name ByteArraySet selects byte fields (1); any
     * other name selects UTF fields (2).
     */
    private void convertMetaSet(String protocolName, IMetaSet irMetaSet, HCMetaSet hcMetaSet)
    {
        int dataSetType;
        if (protocolName.equals("ByteArraySet")) {
            dataSetType = 1;
        }
        else {
            dataSetType = 2;
        }
        
        IBasicField [] irFields = irMetaSet.GetDataFields();
        BasicField [] hcFields = null;
        // A null field array becomes an empty one, so the HC meta set never receives null.
        if (irFields != null) {
        	hcFields = new BasicField[irFields.length];
        	for (int j = 0; j < irFields.length; j++) {
        		hcFields[j] = convertField(dataSetType, irFields[j]);
        	}
        }else{
        	hcFields = new BasicField[0];
        }
        hcMetaSet.SetDataFields(hcFields);

        // Calculated fields go through the same conversion and protocol as the data fields.
        irFields = irMetaSet.GetCalcFields();
        hcFields = null;
        if (irFields != null) {
        	hcFields = new BasicField[irFields.length];
        	for (int j = 0; j < irFields.length; j++) {
        		hcFields[j] = convertField(dataSetType, irFields[j]);
        	}
        }else{
        	hcFields = new BasicField[0];
        }
        hcMetaSet.SetCalcFields(hcFields);
    }
    
    /**
     * Builds the HC data set's header and one RecordInfo per row; the callers set the field layout
     * and the input stream afterwards.
     */
    private HCAbstractDataSet convertDataSet(IDataSet dataSet, String dataSetName)
    {
    	HCAbstractDataSet hcDataSet = null;
    	if(destModule == null){
    		hcDataSet = HCDataSetFactory.GetInstance(1);
    	}else{
    		hcDataSet = HCDataSetFactory.GetInstance(destModule.GetType());
    	}
        hcDataSet.SetProtocolType(dataSet.GetDataSetType());
        int rowCount = dataSet.GetRowCount();
        hcDataSet.setName(dataSetName);
        hcDataSet.setRowCount(rowCount);
        hcDataSet.SetRawDataSize(dataSet.GetRawDataSize());
        OZLinkedList recordInfo = null;
        // With no source module, or with a source module of type 1, each row's position and length
        // are copied into new RecordInfo objects. The source list must hold at least rowCount
        // entries.
        if(srcModule == null){
        	recordInfo = new OZLinkedList();
            OZLinkedList srcRecordInfo = dataSet.GetRecordInfo();
            OZListIterator srcInfoEnu = null;
            // The iterator is created only for a positive count, and the loop below does not run
            // otherwise, so a zero or negative count yields an empty list.
            if (rowCount > 0) {
            	srcInfoEnu = srcRecordInfo.listIterator(0);
            }
            for (int i = 0; i < rowCount; i++) {
                RecordInfo rchField = new RecordInfo();
                RecordInfo irField = (RecordInfo) srcInfoEnu.next();
                rchField.SetInfo(irField.GetPos(), irField.GetLength());
                recordInfo.addLast(rchField);
            }        	
        }else{
	        if (srcModule.GetType() == 1) {
	        	recordInfo = new OZLinkedList();
	            OZLinkedList srcRecordInfo = dataSet.GetRecordInfo();
	            OZListIterator srcInfoEnu = null;
	            if (rowCount > 0) {
	            	srcInfoEnu = srcRecordInfo.listIterator(0);
	            }
	            for (int i = 0; i < rowCount; i++) {
	                RecordInfo rchField = new RecordInfo();
	                RecordInfo irField = (RecordInfo) srcInfoEnu.next();
	                rchField.SetInfo(irField.GetPos(), irField.GetLength());
	                recordInfo.addLast(rchField);
	            }        	
	        }
	        else {
	        	// For other source module types, positions are not copied. rowCount empty
	        	// RecordInfo objects are created, and the same list is given to both the source
	        	// and the HC data set.
	        	recordInfo = new OZLinkedList();
	            for (int i = 0; i < rowCount; i++) {
	                RecordInfo rchField = new RecordInfo();
	                recordInfo.addLast(rchField);
	            }
	            dataSet.SetRecordInfo(recordInfo);
	        }
        }
        hcDataSet.SetRecordInfo(recordInfo);
        return hcDataSet;
    }
    
    /**
     * Converts one data set for use on its own. The meta set is chosen from the data set's own
     * type: 2 means UTFSet and anything else means ByteArraySet.
     */
    public HCAbstractDataSet Transe(IDataSet irDataSet, IDataModule irModule,String dataSetName) throws IOException
    { 
      	HCAbstractDataSet hcDataSet = null;
    	
    	try {
    		hcDataSet = convertDataSet(irDataSet,dataSetName);
         	HCMetaSet hcMetaSet = new HCMetaSet();
            if (hcMetaSet == null) {
                throw new IOException("out of memory");
            }
            
            if (irDataSet.GetDataSetType() == 2) {
                convertMetaSet("UTFSet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            else {
                convertMetaSet("ByteArraySet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            
            hcDataSet.SetMetaSet(hcMetaSet);

            // Type 1 reads from the bytes held in the data set's output stream. Type 3 is treated
            // as an IFileDataModule and read from its file, and any other type fails.
            if (irModule.GetType() == 1) {
            	hcDataSet.SetInputStream(new DIStream(
            									new BAIStream( irDataSet.GetOutputStream().GetBytes() )
            									));
            }
            else if (irModule.GetType() == 3) {
            	hcDataSet.SetInputStream(new FIStream(((IFileDataModule)irModule).GetFileName()));
            }
            else {
                throw new IOException("unsupported");
            }
          
            return hcDataSet;
    	}
        catch (Exception ex) {
            throw new IOException("Failed to transe: " + ex.getMessage());
        }
    }
    
    /**
     * Works like the first Transe, but rtName also names the data set, and a file module is read
     * from the shadow source file it returns for rtName.
     */
    public HCAbstractDataSet TranseRTShadow(IDataSet irDataSet, IDataModule irModule, String rtName) throws IOException
    { 
      	HCAbstractDataSet hcDataSet = null;
    	try {
    		hcDataSet = convertDataSet(irDataSet, rtName);
         	HCMetaSet hcMetaSet = new HCMetaSet();
            if (hcMetaSet == null) {
                throw new IOException("out of memory");
            }
            if (irDataSet.GetDataSetType() == 2) {
                convertMetaSet("UTFSet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            else {
                convertMetaSet("ByteArraySet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            
            hcDataSet.SetMetaSet(hcMetaSet);
            if (irModule.GetType() == 1) {
            	hcDataSet.SetInputStream(new DIStream(
            			new BAIStream( irDataSet.GetOutputStream().GetBytes() )
            	));
            }
            else if (irModule.GetType() == 3) {
            	hcDataSet.SetInputStream(new FIStream(((IFileDataModule)irModule).getShadowSourceStreamFilename(rtName)));
            }
            else {
                throw new IOException("unsupported");
            }
          
            return hcDataSet;
    	}
        catch (Exception ex) {
            throw new IOException("Failed to transe: " + ex.getMessage());
        }
    }    
    
    /**
     * Works like the first Transe, except that with isShadow a file module is read from the data
     * set's in-memory bytes instead of the module file.
     */
    public HCAbstractDataSet Transe(boolean isShadow, IDataSet irDataSet, IDataModule irModule, String dataSetName) throws IOException
    { 
      	HCAbstractDataSet hcDataSet = null;
    	
    	try {
         	hcDataSet = convertDataSet(irDataSet, dataSetName);
         	HCMetaSet hcMetaSet = new HCMetaSet();
            if (hcMetaSet == null) {
                throw new IOException("out of memory");
            }
            
            if (irDataSet.GetDataSetType() == 2) {
                convertMetaSet("UTFSet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            else {
                convertMetaSet("ByteArraySet", irDataSet.GetMetaSet(), hcMetaSet);
            }
            
            hcDataSet.SetMetaSet(hcMetaSet);

            if (irModule.GetType() == 1) {
            	hcDataSet.SetInputStream(new DIStream(
            			new BAIStream( irDataSet.GetOutputStream().GetBytes() )
            	));
            }
            else if (irModule.GetType() == 3) {
                if (isShadow) {
                	hcDataSet.SetInputStream(new DIStream(
                			new BAIStream( irDataSet.GetOutputStream().GetBytes() )
                	));
                }
                else {
                	hcDataSet.SetInputStream(new FIStream(((IFileDataModule)irModule).GetFileName()));
                }
            }
            else {
                throw new IOException("unsupported");
            }
          
            return hcDataSet;
    	}
        catch (Exception ex) {
            throw new IOException("Failed to transe: " + ex.getMessage());
        }
    }
    
    /**
     * Re-points an existing HC data set at new source data without rebuilding its meta set. It
     * takes the source's record info list as given, rewinds to row 0 and opens a new stream using
     * the same module type rules as above.
     */
    public static HCAbstractDataSet Transe(HCAbstractDataSet hcDataSet, IDataSet irDataSet, IDataModule irModule) throws IOException
    { 
    	try {
        	hcDataSet.SetRecordInfo(irDataSet.GetRecordInfo());
        	hcDataSet.SetCurrentRowIndex(0);
            if (irModule.GetType() == 1) {
            	
            	hcDataSet.SetInputStream(new DIStream( 
            							new BAIStream( irDataSet.GetOutputStream().GetBytes() )
            							));
            }
            else if (irModule.GetType() == 3) {
            	hcDataSet.SetInputStream(new FIStream(((IFileDataModule)irModule).GetFileName()));
            }
            else {
                throw new IOException("unsupported");
            }
          
            return hcDataSet;
    	}
        catch (Exception ex) {
            throw new IOException("Failed to transe: " + ex.getMessage());
        }
    }    
    
    /**
     * Requires both modules. It copies the source address and body size, then adds one set list
     * per visible group. Hidden groups are skipped, so destModule receives set lists only for the
     * visible groups, in source order. It returns true whenever it completes.
     */
    public boolean Transe()
    {
        
        Address srcAddress = this.srcModule.GetAddress();
        ((HCAbstractDataModule)this.destModule).SetAddress(srcAddress.GetPrefix(), srcAddress.GetVersion(), srcAddress.GetTag(), 
                                          srcAddress.GetNotHiddenListCount());
        this.destModule.SetBodySize(this.srcModule.GetBodySize());
        
        for(int dataSetNo = 0; dataSetNo < this.srcModule.GetDataSetGrpSize(); dataSetNo++){
            IDataSetGrp srcDataSetGrp = this.srcModule.GetDataSetGrp(dataSetNo);
            if(srcDataSetGrp.GetHidden() == true) {
                continue;
            }
            HCSetList setList = HCSetListFactory.GetInstance(17, srcDataSetGrp.GetDataSetName());
            setList.setProtocolName(srcDataSetGrp.GetProtocolName());
            setList.SetMasterSetName(srcDataSetGrp.GetMasterSetName());
            this.convertMetaSet(srcDataSetGrp.GetProtocolName(), srcDataSetGrp.GetMetaSet(), setList.GetMetaSet());
            for(int i = 0; i < srcDataSetGrp.GetDataSetSize(); i++) {
            	// Each data set takes the group's name and the set list's meta set, so all data
            	// sets of one group share one field layout.
            	HCAbstractDataSet dataSet = this.convertDataSet(srcDataSetGrp.GetDataSet(i),srcDataSetGrp.GetDataSetName());
            	dataSet.SetMetaSet(setList.GetMetaSet());
            	setList.add(dataSet);            	
            }
            ((HCAbstractDataModule)this.destModule).addList(setList);
        }
        
        return true;
    }
        
    /**
     * Replaces the data set at rowNo in the destination set list named like the source module's
     * group, using that group's first data set. Throws unless the source module has exactly one
     * group.
     */
    public boolean Transe(String rtName, int rowNo) throws IOException
    {    	
    	if(srcModule.GetDataSetGrpSize() != 1){
    		throw new IOException("Data Module has to olny DataSet Group");
    	}
    	
    	IDataSetGrp dataSetGrp = srcModule.GetDataSetGrp(0);
    	
    	HCSetList dstSetList = destModule.getSetList(dataSetGrp.GetDataSetName());
      	HCAbstractDataSet dstDataSet = this.convertDataSet(dataSetGrp.GetDataSet(0),dataSetGrp.GetDataSetName());
      	dstSetList.setProtocolName(dataSetGrp.GetProtocolName());
      	dstSetList.SetMasterSetName(dataSetGrp.GetMasterSetName());
      	// The destination set list's meta set is refilled in place from the group's meta set.
      	this.convertMetaSet(dataSetGrp.GetProtocolName(), dataSetGrp.GetMetaSet(), dstSetList.GetMetaSet());    	
     	dstDataSet.setName(dstSetList.getDataSetName());
     	dstDataSet.SetInputStream(null);
     	dstDataSet.SetMetaSet(dstSetList.GetMetaSet());
     	dstDataSet.SetIsSet(true);        	
     	// The master set number is read from the data set still at rowNo, so this must run before
     	// SetDataSet replaces it.
     	dstDataSet.SetMasterSetNo(dstSetList.GetDataSet(rowNo).GetMasterSetNo());
     	
        dstSetList.SetDataSet(dstDataSet, rowNo);
        
    	return true;    	
    }
    
    public void PrintInfo(PrintStream out)
    {
    }

}
