/*
 * Read-only counters of a thread pool's sizes, task totals and queue length, exposed for
 * monitoring.
 */
package in.gov.valberio.dm.manage;

public interface IThreadPoolExecutorMonitor
{
	public int getActiveCount();
	public int getPoolSize();
	public int getMaximumPoolSize();
	public int getLargestPoolSize();
	public int getCorePoolSize();
	public long getCompletedTaskCount();
	public long getTaskCount();
	public int getQueueSize();
}
