/*
 * Walks a tree of nested data set levels one row per level at a time, gives each level's current
 * record a running byte position, and then writes those records out. setLists holds one HCSetList
 * per level. initFrames mirrors it as one OZDataSetGrpFrame per level, whose frames hold the row
 * count of each data set, and rowNos holds the current row of each level. Callers step the walk
 * with next(level), which advances like an odometer and stores the shallowest changed level in
 * startGrp. ProcessRecordInfo and ProcessBody then both start from that level.
 */
package oz.dm.convert;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCSetList;
import oz.dm.util.OZLinkedList;

/**
 * HCDataModule 의 정보를 IDataModule 으로 변환 작업시 필요한 iterator 클래스이다.
 * 
 */
public class ConvertHCIterator
{
    /**
     * Current row within the current frame of each level, or -1 while that level sits on a
     * placeholder frame that has no data set behind it.
     */
    private int [] rowNos;
    /**
     * Shallowest level changed by the last successful next call; both Process methods start here
     * because the levels above it still hold the same rows. It stays 0 until next succeeds.
     */
    private int startGrp;
    /**
     * Per level, how many placeholder visits ProcessRecordInfo has counted. This is subtracted
     * from the frame position to get the data set index, because placeholder frames took no data
     * set from the set list.
     */
    int [] skipCounts = null;

    private Vector setLists;
    /**
     * One OZDataSetGrpFrame per level, index-aligned with setLists.
     */
    private OZLinkedList grpFrames = new OZLinkedList();
        
    /**
     * setLists must be non-empty with an HCSetList at each index; level 0 is sized from its first
     * data set only.
     */
    public ConvertHCIterator(Vector setLists) throws IOException 
    {
        if (grpFrames == null) {
            throw new IOException("out of memory");
        }        
        this.setLists = setLists;
        int groupSize = this.setLists.size();
        skipCounts = new int[groupSize];
        if (skipCounts == null) {
            throw new IOException("out of memory");
        }
        for (int i = 0; i < groupSize; i++)
        {
            skipCounts[i] = 0;
        }
        
        // Java zero-fills the array, so every level starts at row 0; the loop below then marks the
        // levels whose first frame is a placeholder.
        rowNos = new int[groupSize];
        if (rowNos == null) {
            throw new IOException("out of memory");
        }
        
        initFrames();    	
        for (int i = 0; i < groupSize; i++)
        {
            if (getFrame(i).GetCurrentSet().GetRowCount() == -1) {
                rowNos[i] = -1;
            }
        }
    }
    
    private void initFrames() throws IOException {
    	
        OZDataSetGrpFrame grpframe = new OZDataSetGrpFrame();
        if (grpframe == null) {
            throw new IOException("out of memory");
        }        

        // Level 0 has exactly one frame, sized by the first data set of the first set list.
        HCAbstractDataSet dataSet = ((HCSetList)setLists.elementAt(0)).GetDataSet(0);
        OZDataSetFrame frame = new OZDataSetFrame(dataSet.getRowCount());
        if (grpframe == null) {
            throw new IOException("out of memory");
        }        

        grpframe.Add(frame);
        grpFrames.add(grpframe);    	
        int groupSize = setLists.size(); 
        // Each deeper level gets one frame per row of every frame of the level above, in order, so
        // children line up with parent rows. Example: level 0 has 2 rows, so level 1 gets frames
        // for data sets 0 and 1 of its set list; if those have 3 and 0 rows, level 2 gets frames
        // for its data sets 0 to 2 plus one placeholder.
        for (int i = 1; i < groupSize; i++) {
            HCSetList setList1 = (HCSetList) setLists.elementAt(i);
            grpframe = new OZDataSetGrpFrame();
            // k indexes this level's set list and advances only for real frames, so a placeholder
            // does not use up a data set.
            int k = 0;
            OZDataSetGrpFrame parentFrame = (OZDataSetGrpFrame) grpFrames.get(i-1);
        
            int grpSize = parentFrame.GetSize();        
            for (int j = 0; j < grpSize; j++) {
                OZDataSetFrame currentFrame = parentFrame.GetAt(j);
                int rowCount = currentFrame.GetRowCount();
                if (rowCount != 0 && rowCount != -1) {
                    for (int l = 0; l < rowCount; l++) {
                        HCAbstractDataSet dataSet1 = setList1.GetDataSet(k++);
                        OZDataSetFrame frame1 = new OZDataSetFrame(dataSet1.getRowCount());
                        grpframe.Add(frame1);
                    }
                } 
                else {
                    // rowcount 가 0 인 경우는 데이터 셋이 손실된 것으로 처리함
                    OZDataSetFrame frame1 = new OZDataSetFrame(-1);
                    // A row count of -1 marks the frame as a placeholder, which the constructor
                    // and next turn into a row number of -1.
                    grpframe.Add(frame1);
                }
            }
            grpFrames.add(grpframe);
        }    	
    }
    
    /**
     * Gives each level's current record, from startGrp downward, a byte offset starting at
     * startPos, and returns the offset just past the last one. Example: startPos 100 with records
     * of 20 and 30 bytes gives offsets 100 and 120 and returns 150. Levels on a placeholder,
     * levels with no data sets and levels whose data set is empty add nothing.
     */
    public int ProcessRecordInfo(DataOutputStream out, int startPos) throws IOException{

        int pos = startPos;
        int groupSize = setLists.size(); 
        for (int i = startGrp; i < groupSize && i != -1; i++) {
            if (rowNos[i] == -1) {
                // Placeholder visits are counted only here, which keeps the data set index used by
                // both Process methods in step.
                skipCounts[i]++;
                continue;
            }
            else {
                HCSetList setList = (HCSetList) setLists.elementAt(i);
                if (setList.GetDataSetCount() <= 0) {
                    continue;
                }
                // The frame position minus the placeholders counted so far gives this level's data
                // set index in its set list.
                HCAbstractDataSet dataSet = setList.GetDataSet(getFrame(i).GetCurrentPos()-skipCounts[i]);
                if (dataSet.getRowCount() <= 0) {
                    continue;
                }
                
                int rowLen = dataSet.GetRecordLength(rowNos[i]);
                dataSet.SetDummyRecordInfo(rowLen, pos);

                pos += rowLen;
            }
        }
        return pos;
    }
    
    
    /**
     * Must visit levels in the same order, and apply the same skip rules, as ProcessRecordInfo, so
     * that the bytes written match the positions assigned there. Only ProcessRecordInfo
     * increments skipCounts, so the two should be called in step.
     */
    public void ProcessBody(DataOutputStream out) throws IOException {

        byte[] bytes = null;
        
        int grpSize = setLists.size(); 
        for (int i = startGrp; i < grpSize && i != -1;) {        	
            if (rowNos[i] == -1) {
                i++;
                continue;
            }
            HCSetList setList1 = (HCSetList) setLists.elementAt(i);
            if (setList1.GetDataSetCount() <= 0) {
                i++;
                continue;
            }

            HCAbstractDataSet dataSet1 = setList1.GetDataSet(getFrame(i).GetCurrentPos()-skipCounts[i]);
            if (dataSet1.getRowCount() <= 0) {
                i++;
                continue;
            }
            // Writes the raw bytes of the same row whose length ProcessRecordInfo measured for
            // this level.
            bytes = dataSet1.GetRecordData(rowNos[i]);
            out.write(bytes, 0, bytes.length);            
            i++;
        }  
    }    
    
    // 모든 그룹을 다 순회한 경우 false 를 return 함
    public boolean next(int startGrp) throws IOException{

        // This is reached only after level 0 has wrapped, which ends the walk.
        if (startGrp < 0) {
            return false;
        }

        // The post-increment compares the old row, so the row has already moved on even when the
        // level is not exhausted. Example: a frame of 3 rows at row 2 compares 2 >= 2 and wraps,
        // while at row 1 it becomes row 2 and next returns true. A placeholder's -1 row count
        // makes -1 >= -2 true, so a placeholder is left on the next call.
        if(rowNos[startGrp]++ >= (getFrame(startGrp).GetCurrentSet().GetRowCount() - 1)){

            // SetNextSet stays on the last frame, so level 0, which has one frame, wraps in place
            // and the carry reaches -1.
            getFrame(startGrp).SetNextSet();
            if (getFrame(startGrp).GetCurrentSet().GetRowCount() == -1){
                rowNos[startGrp] = -1;
            }
            else {
            	rowNos[startGrp] = 0;
            }

            // Carries into the parent level, like an odometer digit rolling over.
            return next(--startGrp);
        }

        // Stores the shallowest changed level so the Process methods redo only it and the levels
        // below it.
        this.startGrp = startGrp;
        return true;
    }
    
    private OZDataSetGrpFrame getFrame(int i) throws IOException{
    	
        // Negative indices are rejected with an IOException.
        if ((grpFrames.size() < i) || (i < 0)) {
            throw new IOException("boundary error");
        }
        else {
            return (OZDataSetGrpFrame) grpFrames.get(i);
        }
    }
    
    /**
     * Appends a frame group after those built by initFrames.
     */
    public void Add(OZDataSetGrpFrame frame){

        grpFrames.addLast(frame);

    }    
    
    /**
     * Prints startGrp, the row count of each level's current frame and rowNos to out. Any
     * exception is swallowed, so the output may stop part way.
     */
    public void PrintInfo(PrintStream out) {
	    try {
	        out.println();
	        out.println("<< Convert Iterator Info >>");
	        out.println("start data set grp : " + this.startGrp);            
	        int grpSize = setLists.size();
	        for (int i = 0; i < grpSize; i++) {
	            HCSetList setList = (HCSetList) setLists.get(i);
	            
	        }
		    out.print("max row array : (");
		    int frameSize = this.grpFrames.size();
		    for (int i = 0; i < frameSize; i++) {
		        OZDataSetFrame frame = getFrame(i).GetCurrentSet();
		        out.print(frame.GetRowCount() + ",");
		    }
		    out.println(")");
		    out.println("----------------------------------------------------------");
		    out.print("row no array : (");
		    for (int i = 0; i < this.grpFrames.size(); i++) {		        
		        out.print(rowNos[i] + ",");
		    }
		    out.println(")");
		    out.println();            
	    }
	    catch (Exception ex) {
	    	
	    } 
    }

}
