/*
 * start stops any earlier run, pauses for startup.delay seconds, builds a fixed-size pool,
 * registers it for monitoring and launches a thread running execute. execute binds the first free
 * port in the configured range and submits each accepted socket to the pool as a Connection. stop
 * clears runFlag, interrupts that thread and shuts the pool down, and the accept loop notices
 * within its 5 s timeout.
 */
package in.gov.valberio.dm.net;

import in.gov.valberio.dm.manage.DesktopNotification;
import in.gov.valberio.dm.manage.ThreadPoolExecutorMonitor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Start/Stop server threads. This object iterates the configured port range
 * (bind.port.min to bind.port.max) until it finds an open port.
 * 
 */
public class SocketServer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SocketServer.class);
	
	private Thread mainThrd;
	private volatile boolean runFlag;
	private ExecutorService executor;
	private final Configuration config;
	
	public SocketServer(final Configuration cfg)
	{
		this.config = cfg;
	}
	
	public void start()
	{
		stop();
		LOGGER.trace("wait a while");
		
		int startupDelay = config.getInt("startup.delay", 3);
		
		// The wait works as a delay: the default 3 s becomes 3000 ms, and an interrupt aborts
		// start entirely.
		try
		{ synchronized (this) { wait(TimeUnit.MILLISECONDS.convert(startupDelay, TimeUnit.SECONDS)); } }
		catch (InterruptedException exep)
		{ return; }
		
		int maxConnections = config.getInt("connections.max", 10);
		LOGGER.trace("maximum concurrent connections: "+ maxConnections);
		
		// Core and maximum size are equal, so the pool keeps maxConnections threads. Each
		// Connection holds one thread for its socket's lifetime, and up to maxConnections * 100
		// more (1000 with the default 10) queue before submit is rejected.
		executor = new ThreadPoolExecutor(maxConnections, maxConnections, 1, TimeUnit.SECONDS
				, new LinkedBlockingQueue<Runnable>(maxConnections * 100));
		
		// A monitoring failure is only logged, and the server still starts.
		try { ThreadPoolExecutorMonitor.manage((ThreadPoolExecutor) executor); }
		catch (Exception exep) {
			LOGGER.warn("error setting up jmx", exep);
		}
		
		runFlag = true;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				execute();
			}
		};
		mainThrd = new Thread(runnable, "DM Server");
		mainThrd.start();
	}
	
	public void stop()
	{
		runFlag = false;
		if ((mainThrd != null) && mainThrd.isAlive())
			mainThrd.interrupt();
		
		mainThrd = null;
		
		if (executor != null)
			executor.shutdownNow();
		
		executor = null;
	}
	
	private void execute()
	{
		final String bindHost = config.getString("bind.host", "*");
		final int minPort = config.getInt("bind.port.min", 4401);
		final int maxPort = config.getInt("bind.port.max", 4410);
		
		LOGGER.info("ready to iterate between ports "+ minPort +" and "+ maxPort);
		
		ServerSocket srvSock = null;
		
		// Both bounds are included, so with the defaults ports 4401 to 4410 are tried.
		for (int port = minPort; port <= maxPort; port ++)
		{
			try
			{
				// "*" stands for every local address.
				InetSocketAddress bindAddr = "*".equals(bindHost) ? new InetSocketAddress(port)
						: new InetSocketAddress(bindHost, port);
				srvSock = new ServerSocket();
				// Address reuse lets a restart bind a port that a just-closed socket still holds.
				srvSock.setReuseAddress(true);
				srvSock.bind(bindAddr, 50);
				// The 5000 ms accept timeout lets the loop recheck runFlag at least every 5 s.
				srvSock.setSoTimeout(5000);
				
				LOGGER.info("server bound to "+ bindHost +":"+ port);
				break;
			}
			catch (IOException exep)
			{
				try { if (srvSock != null) srvSock.close(); }
				catch (IOException ioe) { /* nothing was bound */ }
				srvSock = null;
				LOGGER.trace("unable to connect on port "+ port);
			}
		}
		
		// srvSock is null here when every port failed, or when bind.port.min exceeds bind.port.max
		// so that no port was tried.
		if (srvSock == null)
		{
			LOGGER.error("server failed to start. All ports in use");
			return;
		}
		
		LOGGER.info("connected on port "+ srvSock.getLocalPort());
		DesktopNotification.getInst().showMessage("connected on "+ bindHost +":"+ srvSock.getLocalPort());
		
		while (runFlag)
		{
			try
			{
				Socket sock = srvSock.accept();
				sock.setReuseAddress(true);
				
				Connection conn = new Connection(sock, config);
				// A local copy, since stop may null the field from another thread between the
				// check and submit.
				ExecutorService pool = executor;
				if (pool == null)
				{
					// stopped while waiting for this connection
					sock.close();
					continue;
				}
				try { pool.submit(conn); }
				catch (RejectedExecutionException exep)
				{
					LOGGER.warn("connection rejected", exep);
					sock.close();
				}
			}
			catch (SocketTimeoutException e)
			{
				// Heartbeat to check runFlag. Do nothing
			}
			catch (IOException exep)
			{
				// Any other I/O error from accept ends the server loop.
				LOGGER.error("connection refused", exep);
				break;
			}
		}
		
		try { srvSock.close(); }
		catch (IOException exep) {
			LOGGER.debug("error closing server socket", exep);
		}
		runFlag = false;
	}
}
