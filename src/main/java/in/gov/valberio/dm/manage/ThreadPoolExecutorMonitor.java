package in.gov.valberio.dm.manage;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ThreadPoolExecutor;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Reads the figures of a thread pool and exposes them over JMX.
 */
public class ThreadPoolExecutorMonitor implements IThreadPoolExecutorMonitor
{
	private final ThreadPoolExecutor executor;
	
	public ThreadPoolExecutorMonitor(ThreadPoolExecutor exec)
	{
		this.executor = exec;
	}
	
	/**
	 * Registers a monitor of the pool with the platform MBean server, in place of the one of an
	 * earlier start.
	 */
	public static void manage(ThreadPoolExecutor exec) throws Exception
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("in.gov.valberio.dm:type=ThreadPoolExecutorMonitor");
		// registerMBean fails if the name is taken, so an earlier monitor is dropped first; with
		// this fixed name only the pool registered last can be read.
		if (mbs.isRegistered(name))
			mbs.unregisterMBean(name);
		
		// The interface's getters become read-only attributes without the "get" prefix, such as
		// "QueueSize".
		mbs.registerMBean(new StandardMBean(new ThreadPoolExecutorMonitor(exec)
				, IThreadPoolExecutorMonitor.class), name);
	}
	
	@Override
	public int getActiveCount()
	{
		return executor.getActiveCount();
	}
	
	@Override
	public int getPoolSize()
	{
		return executor.getPoolSize();
	}
	
	@Override
	public int getMaximumPoolSize()
	{
		return executor.getMaximumPoolSize();
	}
	
	@Override
	public int getLargestPoolSize()
	{
		return executor.getLargestPoolSize();
	}
	
	@Override
	public int getCorePoolSize()
	{
		return executor.getCorePoolSize();
	}
	
	@Override
	public long getCompletedTaskCount()
	{
		return executor.getCompletedTaskCount();
	}
	
	@Override
	public long getTaskCount()
	{
		return executor.getTaskCount();
	}
	
	@Override
	public int getQueueSize()
	{
		// Counts only tasks waiting for a thread, not those running.
		return executor.getQueue().size();
	}
}
