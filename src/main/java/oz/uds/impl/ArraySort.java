package oz.uds.impl;

import java.util.Comparator;

/**
 * Orders String[] rows by the column at index, using String.compareTo; null cells come last.
 */
public class ArraySort implements Comparator {

	private int index;

	public ArraySort() {

	}

	public ArraySort(int index) {
		this.index = index;
	}

	public int compare(Object o1, Object o2) {
		String[] row1 = (String[]) o1;
		String[] row2 = (String[]) o2;

		if (row1[index] == null || row2[index] == null) {
			return row1[index] == null ? (row2[index] == null ? 0 : 1) : -1;
		}
		return row1[index].compareTo(row2[index]);

	}
}
