package com.brilalia.utils;

import java.lang.management.ManagementFactory;

/**
 * Process id and process CPU time for CPUmon, read through the JDK (ProcessHandle and the
 * platform OperatingSystemMXBean), as no native library is at hand.
 */
public final class SystemInformation
{
	private SystemInformation() {}

	public static int getProcessID()
	{
		// The JDK gives a long pid; it is returned here as an int.
		return (int) ProcessHandle.current().pid();
	}

	/**
	 * Wall-clock time and the CPU time of this process, both in milliseconds; the CPU time is -1
	 * where the JVM can't measure it.
	 */
	public static CPUUsageSnapshot makeCPUUsageSnapshot()
	{
		// The cast needs the com.sun.management bean; getProcessCpuTime is negative when the JVM
		// can't measure it.
		long cpuNanos = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
		// Nanoseconds to milliseconds, so both fields share a unit: 2,500,000 ns becomes 2 ms.
		return new CPUUsageSnapshot(System.currentTimeMillis(), cpuNanos < 0 ? -1 : cpuNanos / 1000000);
	}

	/**
	 * Share of all processors' time that the process used between the two snapshots, from 0.0 to
	 * 1.0; -1.0 when no time passed or the CPU time is unknown.
	 */
	public static double getProcessCPUUsage(CPUUsageSnapshot start, CPUUsageSnapshot end)
	{
		long elapsed = end.m_time - start.m_time;
		if (elapsed <= 0 || start.m_CPUTime < 0 || end.m_CPUTime < 0)
			return -1.0;
		// Divided by the time of all processors: 400 ms of CPU over 100 ms on 4 processors gives
		// 1.0.
		return (double) (end.m_CPUTime - start.m_CPUTime) / (elapsed * Runtime.getRuntime().availableProcessors());
	}
}
