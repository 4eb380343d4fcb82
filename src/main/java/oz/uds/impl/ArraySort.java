package oz.uds.impl;

import java.util.Comparator;

/**
 * Orders String[] rows by the column at index, using String.compareTo, so a null cell in that
 * column throws NullPointerException.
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

		return row1[index].compareTo(row2[index]);

	}
}
