package com.ralreto.sec.simple;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The byte sort that OZDMaker writes a document's report and parameters with: the header (OZ, tag,
 * version, level, length), then the data as the level sorts it.
 */
public class OZByteSortWriterTest {

	@Test
	public void eachLevelSortsTheDataBehindItsHeader() {
		byte[] data = { 1, 2, 3 };
		// The expected bytes are exact; across the default writer and levels 0 and 1, only the
		// level byte and the data part differ.
		assertArrayEquals(new byte[] { 'O', 'Z', 10, 1, 1, 1, 1, 2, 0, 0, 0, 3, -3, -2, -1 }, new OZByteSortWriter().sort(data));
		assertArrayEquals(new byte[] { 'O', 'Z', 10, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 2, 1 }, new OZByteSortWriter(0).sort(data));
		assertArrayEquals(new byte[] { 'O', 'Z', 10, 1, 1, 1, 1, 1, 0, 0, 0, 3, -1, -2, -3 }, new OZByteSortWriter(1).sort(data));
	}
}
