/*
 * Abstract container for a named group of HCAbstractDataSet members, held in order in dataSetList.
 * Subclasses supply iteration, copying, counts and typing, while this class passes shared work to
 * every member in list order: template creation, header and record writing, and thread-fault and
 * exception marking. GetAvailableNo hands out numbers, reusing entries from freeNumbers before
 * counting up. WriteHeader writes the group's own header before each member's, so a reader must
 * consume them in that order.
 */
package oz.dm.hc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import oz.dm.OZBindException;
import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;

public abstract class HCSetList {
	/**
	 * Values for bindingState, which starts at EMPTY and changes only through SetState.
	 */
	public static final int EMPTY = 0;
	public static final int START = 1;
	public static final int END = 2;

	protected Vector dataSetList = new Vector();
	protected String dataSetName;
	protected boolean doSign;
	protected String protocolName;
	protected int bindingState = EMPTY;
	protected String masterSetName = "";
	/**
	 * Created only by the named constructor; the no-arg constructor leaves this and meta null.
	 */
	private OZLinkedList freeNumbers = null;
	private int nextNumber=0;
	protected HCMetaSet meta = null;
	protected int setListIndex = -1;
	protected int aliasID;

	protected boolean threadFault = false;
	protected OZCPExceptionMessage exm= null;

	public HCSetList() {
	}

	public HCSetList(String dataSetName) {
		this.dataSetName = dataSetName;
		doSign = false;
		meta = new HCMetaSet();
		freeNumbers = new OZLinkedList(); 
	}
	
	/**
	 * Example: with freeNumbers empty and nextNumber at 0, successive calls return 0, 1, 2; if
	 * freeNumbers holds 5, that 5 is returned and removed first and the counter is left alone. The
	 * entries are unboxed, so they must be Integer.
	 */
	public int GetAvailableNo(){
		int no=0;
		
		if(freeNumbers.size() > 0) {
			no = (Integer)freeNumbers.get(0);
			freeNumbers.remove(0);
		}
		else
			no = nextNumber++;
		
		return no;							
	}

	public abstract HCSetList CopyFrame();

	public abstract boolean next();

	public abstract void init();
	
	public abstract HCAbstractDataSet[] getDataSets() throws IOException;

	public abstract int GetDataSetCount() throws IOException;

	public abstract HCAbstractDataSet GetDataSet(int i);

	public abstract int GetType();

	abstract void PrintInfo(PrintStream p) throws OZBindException;


	public void add(HCAbstractDataSet set) {
		dataSetList.addElement(set);
	}

	public void setSign(boolean sign) {
		doSign = sign;
	}

	public void setProtocolName(String pname) {
		protocolName = pname;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	int dataSetListSize() {
		return dataSetList.size();
	}

	public void SetDataSet(HCAbstractDataSet d, int n) {
		dataSetList.setElementAt(d, n);
	}
	
	public void SetMetaSet(HCMetaSet m) {
		meta = m;
	}

	public HCMetaSet GetMetaSet() {
		return meta;
	}
	
	/**
	 * Each member starts where the previous ones left off and the total is returned; for example,
	 * with startIndex 10, if the first member returns 3, the second starts at 13.
	 */
	public int CreateTmpl(DataOutputStream output, int startIndex) throws IOException {
		int index = 0;
		for (int i = 0 ; i < dataSetList.size() ; i++)
			index += ((HCAbstractDataSet)dataSetList.elementAt(i)).CreateTmpl(output, (startIndex+index));
		
		return index;
	}

	/**
	 * The order is: group name, protocol name (defaulting to "ByteArraySet" when null), master
	 * name (an empty string when null), metadata, member count, then each member's header. meta
	 * must be non-null here.
	 */
	public void WriteHeader(OZDataOutputStream output) throws IOException {
		output.writeUTF2(dataSetName);
		if(protocolName != null)
			output.writeUTF2(protocolName);
		else
			output.writeUTF2(new String("ByteArraySet"));

		//Master Name 
		if(masterSetName == null)
			output.writeUTF2(new String(""));
		else
			output.writeUTF2(masterSetName);

		//MetaData
		meta.Write(output);		

		output.writeInt(dataSetList.size());
		for (int i = 0 ; i < dataSetList.size() ; i++)
			( (HCAbstractDataSet)dataSetList.elementAt(i) ).WriteHeader(output);			
	}
		
	/**
	 * Records are written in the same member order as the headers.
	 */
	public void WriteRecords(DataOutputStream output) throws IOException {
		for (int i = 0 ; i < dataSetList.size() ; i++)
			((HCAbstractDataSet) dataSetList.elementAt(i)).WriteRecords(output);
	}

	public String GetMasterSetName() {
		return masterSetName;
	}

	public void SetMasterSetName(String name) {
		masterSetName = name;
	}
	
	/**
	 * An index at or past the end appends, so the set can land before idx; otherwise it inserts
	 * and shifts later members, unlike SetDataSet, which replaces.
	 */
	public void Set(int idx, HCAbstractDataSet ds) {
		if(dataSetList.size() <= idx)
			dataSetList.addElement(ds);
		else
			dataSetList.insertElementAt(ds, idx);
	}
	
	/**
	 * Only members present now are marked, so sets added later do not get the flag.
	 */
	public void SetThreadFault() {
		threadFault = true;
		for(int i=0; i < dataSetList.size() ; i++)
			((HCAbstractDataSet)dataSetList.elementAt(i)).SetThreadFault(true);
	}

	/**
	 * As with SetThreadFault, only current members receive exm.
	 */
	public void SetCPException(OZCPExceptionMessage exm) {
		this.exm = exm;
		for(int i=0; i < dataSetList.size() ; i++)
			((HCAbstractDataSet)dataSetList.elementAt(i)).SetCPException(exm);
	}
	
	public OZCPExceptionMessage GetCPException() {
		return exm;
	}
	
	public void SetState(int state) {
		this.bindingState = state;
	}
	
	public int GetAliasID() {
		return aliasID;
	}
	
	public void SetAliasID(int id) {
		aliasID = id;
	}
	
	public void PrintAssignID(PrintStream p){
		p.println("\n");
		p.println("Set Group Name: "+dataSetName);
		p.println("ID: "+aliasID);
	}
}
