/*
 * Immutable pair of a time and a CPU time, fixed at construction.
 */
package com.brilalia.utils;

public final class CPUUsageSnapshot
{
	public CPUUsageSnapshot (long time, long CPUTime)
	{	
		m_time = time;
		m_CPUTime = CPUTime;
	}

    public final long m_time;
    public final long m_CPUTime;

}
