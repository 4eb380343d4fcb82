package oz.dm;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * 세트별 최대 가능 수<P>
 */
public class MaxRowsOfSet {
	private int maxRows = 0;
	private String setName = "";

	/**
	 * 기본 생성자<P>
	 */
	public MaxRowsOfSet() {
	}

	public MaxRowsOfSet(int maxRow, String setName) {
		this.maxRows = maxRow;
		this.setName = setName;
	}
	/**
	 * 세트 이름을 셋팅한다<P>
	 * @param setName   세트 이름
	 */
	public void SetSetName(String setName) {
		this.setName = setName;
	}
	
	/**
	 * 세트별 최대수를 셋팅한다<P>
	 * @param maxRow   최대수
	 */
	public void SetMaxRow(int maxRow) {
		this.maxRows = maxRow;
	}


	 /**
	 * 설정되어진 최대수를 알아 낸다<P>
	 * @returns            설정되어진 세트별 최대 가능수
	 */	
	public int GetMaxRow() {
		// Negative stored values are reported as 0; Write still sends the raw value.
		return (maxRows < 0)?0:maxRows;
	}

	/**
	 * 설정되어진 세트 이름을 알아 낸다<P>
	 * @returns            설정되어진 세트 이름
	 */	
	public String GetSetName() {
		return setName;
	}

    public void Read( OZDataInputStream dis ) throws IOException
	{
            // Field order must match Write: row count first, then set name.
            this.maxRows = dis.readInt();
            this.setName = dis.readUTF2();
        return;
    }

	public void Write( OZDataOutputStream dos ) throws IOException
	{
            dos.writeInt(maxRows);
            dos.writeUTF2(setName);
        return;
    }
}
