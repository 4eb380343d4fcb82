/*
 * Walks nested set lists like an odometer so that records come out in master-detail order. Level 0
 * uses one data set, and at each later level every row of a parent-level set owns one child data
 * set, taken in order. buildFrames lays out these per-level frames up front, with a -1 frame where
 * a parent has no rows. Process writes the current row of each level, from startSetList down, into
 * one buffer and records its length and offset in the intermediate group of the same index. next
 * advances the deepest level and carries upward when a set runs out.
 */
package oz.dm.convert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Vector;

import oz.dm.binded.BCDataSet;
import oz.dm.binded.BCSetList;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;

public final class ConvertBCIterator {

	/**
	 * Per level, the number of Process passes that met a -1 frame; it is subtracted from the frame
	 * position because those frames have no data set behind them.
	 */
	private int[] skipCount;

	private Vector bcSetLists;

	private Vector igrps;

	private int totalSize;

	/**
	 * Shallowest level whose row changed in the last next call; Process starts here so that
	 * unchanged ancestor rows are not written again.
	 */
	private int startSetList;

	private LinkedList setListFrames;

	/**
	 * Current row per level, or -1 while the level sits on a placeholder frame; it starts at 0.
	 */
	private int[] rowNo;

	private ByteArrayOutputStream output = null;

	/**
	 * lists and grps must have the same length and order, and the first list must hold at least
	 * one data set, because buildFrames reads list 0 and its set 0 directly.
	 */
	public ConvertBCIterator(Vector lists, Vector grps) throws IOException {
		setListFrames = new LinkedList();
		if (setListFrames == null)
			throw new IOException("out of memory");

		bcSetLists = lists;
		igrps = grps;

		int count = bcSetLists.size();
		skipCount = new int[count];
		if (skipCount == null)
			throw new IOException("out of memory");

		for (int idx = 0; idx < count; idx++)
			skipCount[idx] = 0;

		rowNo = new int[count];
		if (rowNo == null)
			throw new IOException("out of memory");

		output = new ByteArrayOutputStream();
		if (output == null)
			throw new IOException("out of memory");

		buildFrames();
	}

	private void buildFrames() throws IOException {
		// 첫번째 업무 set 의 모든 정보를 frame 으로 만든다.
		OZDataSetGrpFrame setGrpFrame = new OZDataSetGrpFrame();
		if (setGrpFrame == null)
			throw new IOException("out of memory");

		BCSetList setlist = (BCSetList) bcSetLists.elementAt(0);
		BCDataSet set = setlist.getDataSet(0);

		OZDataSetFrame setFrame = new OZDataSetFrame(set.GetRowCount());
		if (setFrame == null)
			throw new IOException("out of memory");

		setGrpFrame.Add(setFrame);

		setListFrames.add(setGrpFrame);

		// 두번째 이후부터 업무 set 에 대해서 계산된 frame 을 만든다.
		BCDataSet dataset = null;
		int maxRows = 0;
		int row = 0;
		int grpCount = bcSetLists.size();
		int setCount;
		int grpSize;
		OZDataSetGrpFrame preGrpFrame = null;
		// Example: if level 0's set has 3 rows, level 1 gets frames for its first three sets; if
		// those have 2, 0 and 4 rows, level 2 gets frames for its next two sets, then a -1 frame,
		// then its next four sets.
		for (int gx = 1; gx < grpCount; gx++) {
			setlist = (BCSetList) bcSetLists.elementAt(gx);
			setGrpFrame = new OZDataSetGrpFrame();
			if (setGrpFrame == null)
				throw new IOException("out of memory");

			// row indexes this list's data sets and keeps running across all parent frames, so
			// children are taken strictly in order.
			row = 0;
			preGrpFrame = (OZDataSetGrpFrame) setListFrames.get(gx - 1);
			grpSize = preGrpFrame.GetSize();
			for (int sx = 0; sx < grpSize; sx++) {
				maxRows = preGrpFrame.GetAt(sx).GetRowCount();
				// Parents that are empty or placeholders get one -1 frame, so emptiness carries
				// down to deeper levels.
				if (maxRows != 0 && maxRows != -1) {
					setCount = setlist.GetDataSetCount();
					for (int mx = 0; mx < maxRows; mx++) {
						// When the list has fewer sets than there are parent rows, the remaining
						// parent rows get no frame.
						if (row < setCount) {
							dataset = setlist.getDataSet(row++);
							setFrame = new OZDataSetFrame(dataset.GetRowCount());
							if (setFrame == null)
								throw new IOException("out of memory");
							setGrpFrame.Add(setFrame);
						} else
							break;
					}
				} else {
					setFrame = new OZDataSetFrame(-1);
					if (setFrame == null)
						throw new IOException("out of memory");
					setGrpFrame.Add(setFrame);
				}
			}

			setListFrames.add(setGrpFrame);
		}

	}

	/**
	 * Returns offset advanced by the length of each record written: with offset 100 and rows of 12
	 * and 30 bytes at two levels, it records offsets 100 and 112 and returns 142.
	 */
	public int Process(int offset) throws IOException {
		BCSetList setlist;
		BCDataSet bcSet;
		IDataSetGrp igrp;
		IDataSet idset;
		int rowlen;
		byte[] data;
		int setCnt = bcSetLists.size();
		for (int gx = startSetList; gx < setCnt; gx++) {
			if (gx == -1)
				break;

			if (rowNo[gx] == -1) {
				skipCount[gx]++;
				continue;
			}

			setlist = (BCSetList) bcSetLists.elementAt(gx);
			bcSet = setlist
					.getDataSet(getFrame(gx).GetCurrentPos() - skipCount[gx]);
			rowlen = bcSet.GetRecordLength(rowNo[gx]);
			igrp = (IDataSetGrp) igrps.elementAt(gx);
			idset = igrp.GetDataSet(getFrame(gx).GetCurrentPos()
					- skipCount[gx]);
			idset.SetRecordInfo(rowlen, offset);

			offset += rowlen;

			data = bcSet.GetRecordData(rowNo[gx], rowlen);
			if (data != null)
				output.write(data, 0, data.length);
		}

		return offset;
	}

	public boolean next(int setLastPos) throws IOException {
		if (setLastPos < 0)
			return false;

		// The test uses the row before the increment: with 3 rows and rowNo 2 it carries, moving
		// this level to its next set and recursing to the parent; with rowNo 1 it leaves 2 and
		// returns true.
		if (rowNo[setLastPos]++ >= getFrame(setLastPos).GetCurrentSet()
				.GetRowCount() - 1) {
			getFrame(setLastPos).SetNextSet();
			// 다음 dataset 이 없다는 의미. setList 무조건 초과되는 시점.
			if (getFrame(setLastPos).GetCurrentSet().GetRowCount() == -1)
				rowNo[setLastPos] = -1;
			else
				rowNo[setLastPos] = 0;

			// A carry past level 0 reaches -1 and returns false, meaning every row has been
			// visited.
			return next(--setLastPos);
		} else {
			startSetList = setLastPos;
			return true;
		}
	}

	/**
	 * Negative positions are rejected with an IOException.
	 */
	private OZDataSetGrpFrame getFrame(int pos) throws IOException {
		if (setListFrames.size() < pos || pos < 0)
			throw new IOException("boundary error");

		return (OZDataSetGrpFrame) setListFrames.get(pos);
	}

	public void Add(OZDataSetGrpFrame grp) {
		setListFrames.addLast(grp);
	}

	public byte[] GetBytes() throws IOException {
		output.close();
		return output.toByteArray();
	}

	/**
	 * Prints each list's name, data set count and frame position, then the current row counts and
	 * rows; any exception stops printing without being reported.
	 */
	public void PrintInfo(PrintStream os) {
		try {
			os.println();
			os.println("<< Convert Iterator Info >>");
			os.println("total size : " + totalSize);
			os.println("start data set grp : " + startSetList);
			BCSetList set = null;
			for (int sx = 0; sx < bcSetLists.size(); sx++) {
				set = (BCSetList) bcSetLists.elementAt(sx);
				os.println("name : " + set.getDataSetName()
						+ ", data set count : " + set.GetDataSetCount() + ", "
						+ getFrame(sx).GetCurrentPos() + "\ubc88\uc9f8 data set");
			}

			OZDataSetFrame setFrame = null;
			os.print("max row array" + " : " + "(");
			for (int sx = 0; sx < setListFrames.size(); sx++) {
				setFrame = getFrame(sx).GetCurrentSet();
				os.print(setFrame.GetRowCount() + ",");
			}
			os.println(")");

			os.println("----------------------------------------------------------");
			IDataSetGrp grp = null;
			for (int sx = 0; sx < igrps.size(); sx++) {
				grp = (IDataSetGrp) igrps.elementAt(sx);
				os.println(grp.GetDataSetName());
			}

			os.print("row no array" + " : " + "(");
			for (int sx = 0; sx < setListFrames.size(); sx++) {
				os.print(rowNo[sx] + ",");
			}
			os.println(")");
			os.println();

		} catch (Exception e) {

		}
	}
}
