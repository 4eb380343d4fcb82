/*
 * Reports the process's CPU usage as a percentage string for the interval since the previous
 * successful reading, starting from a snapshot taken in the constructor.
 */
package com.brilalia.utils;

import java.text.DecimalFormat;

import oz.server.stress.StressItem;

public class CPUmon implements StressItem {
	
	private int m_PID;
	private DecimalFormat m_format = new DecimalFormat();
	
	private CPUUsageSnapshot shotA;
	
	public CPUmon(){
		
		m_PID = SystemInformation.getProcessID();
		
		m_format.setMaximumFractionDigits(1);
		shotA = SystemInformation.makeCPUUsageSnapshot();
		
	}

	public int getPid(){
		return m_PID;
	}

	public String getCPUUsage(){
		CPUUsageSnapshot shotB = SystemInformation.makeCPUUsageSnapshot();
		
		double usage = SystemInformation.getProcessCPUUsage(shotA, shotB);
		// On a negative reading the old snapshot is kept, so the next call measures from it.
		if (usage < 0.0)
			return "-1.0";
		
		String res = m_format.format (usage * 100.0).toString();
		
		shotA = shotB;
		return res;
	}

}
