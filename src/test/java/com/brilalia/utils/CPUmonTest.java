/*
 * Checks that CPUmon, made before about 300 ms of busy arithmetic, then reports a usage that
 * parses in the default number format to above 0 and at most 100 percent.
 */
package com.brilalia.utils;

import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;

import org.junit.Test;

public class CPUmonTest {

	@Test
	public void measuresTheCpuThatThisProcessSpends() throws Exception {
		CPUmon mon = new CPUmon();
		double x = 0;
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;)
			x += Math.sqrt(x + 1);
		String usage = mon.getCPUUsage();
		double percent = new DecimalFormat().parse(usage).doubleValue();
		assertTrue(usage + " after " + x, percent > 0 && percent <= 100);
	}
}
