package oz.dm;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * 마스터로 서브의 뷰를 전송할때 주어지는 폼 파라미터 정보<P>
 * 
 * 이 객체는 세개의 데이타를 관리한다.<P> 
 * 		1. 매개변수 이름<P>
 * 		2. 매개변수 값<P>
 * 		3. 매개변수 필드 타입<P>
 */
public class MasterParamList  {

	/**
	 * -1 means before the first entry: Next must be called once before GetName, GetValue or
	 * GetFieldType.
	 */
	private int                cursor   = -1;
	private OZLinkedList                 params; 

	public MasterParamList() {
        params   = new OZLinkedList();
	}
	
	public void Add(String pName, String pValue, int fieldtype) {
		NameValue nv = new NameValue();
		// Copies the strings; a null name or value throws here.
		nv.name  = new String(pName);
		nv.value = new String(pValue);
		nv.fieldType = fieldtype;
		params.add(nv);
	}
	
	/**
	 * 매개 변수를 처음으로 Reset<P>
	 */
	public void Reset() {
		cursor = -1;
	}

	 /**
	 * 보관되어진 매개 변수의 갯수를 알아 낸다<P>
	 * @returns            매개변수 갯수    
	 */	
	public int Size() {
		return params.size();
	}
	

	/**
	 * 이객체를 네비게이션 한다. <P>
	 * @returns            성공이면 true 반환 그외에는 false를 반환한다. 
	 */	
	public boolean Next() {
		// Stops at the last index; for 3 entries cursor moves 0, 1, 2 and the fourth call returns
		// false.
		if(cursor >= params.size() - 1)
			return false;
		cursor++;
		return true;
	}
	
	/**
	 * 현재 Cursor의  매개 변수 이름 알아 낸다 <P>
	 * @returns             현재 Cursor의  매개 변수 이름 
	 */	 
	public String GetName() {
		return ((NameValue)params.get(cursor)).name;
	}
	
	/**
	 * 현재 Cursor의  매개 변수 값 알아 낸다 <P>
	 * @returns             현재 Cursor의  매개 변수 값 
	 */	
	public String GetValue() {
		return ((NameValue)params.get(cursor)).value;
	}
	
	/**
	 * 현재 Cursor의  매개 변수 포멧 알아 낸다 <P>
	 * @returns             현재 Cursor의  매개 변수 포멧 
	 */		
	public int GetFieldType() {
		return ((NameValue)params.get(cursor)).fieldType;
	}


    public void read(OZDataInputStream dis ) 
        throws IOException {
        int tfieldType;
        // Wire order per entry is name, value, field type after one count; write must keep the
        // same order.
        int tparamCnt = dis.readInt();          // param count
        String tname=null;
        String tvalue=null;

        for( int i = 0; i < tparamCnt; i++ ) {
            tname  = dis.readUTF2();
            tvalue = dis.readUTF2();
            tfieldType = dis.readInt();
            // Entries are appended, so reading into a non-empty list keeps the old ones.
            this.Add(tname, tvalue, tfieldType);
        }

        return;
    }


    public void write( OZDataOutputStream dos )
        throws IOException {
        int tparamCnt =  params.size(); 
        dos.writeInt(tparamCnt);
        NameValue nv;

        for(int i = 0; i < tparamCnt; i++) {
            nv = (NameValue)params.get(i);
            dos.writeUTF2(nv.name);
            dos.writeUTF2(nv.value);
            dos.writeInt(nv.fieldType);
        }

        return;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        NameValue nv    = null;

        for(int i = 0; i < params.size(); i++) {
			nv = (NameValue)params.get(i);
            sb.append(".");
            sb.append("[" + nv.name + "=");
			sb.append(nv.value + "]");
        }
		
		return sb.toString();
    }



	public void PrintInfo(PrintStream out)
    {
		int y = params.size();
		out.println("<< Master Param List Info >>");
		for(int i = 0; i < y; i++)
		{
			NameValue paramsm = (NameValue)params.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append("(name, value, fieldType) = (");
			sb.append(paramsm.name);
            sb.append(", " );
			sb.append(paramsm.value);
            sb.append(", " );
			sb.append(paramsm.fieldType);
            sb.append(")");
			out.println(sb.toString());
		}
    }


}
