/*
 * Routes each parsed request to a delegate on a bounded thread pool, and drops client or VDM
 * registrations when their connection closes. execute picks the delegate by the request's runtime
 * type, so the socket side only has to supply a handler context. connectionClosed looks the id up
 * among both kinds of registered entity.
 */
package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.proc.IHandlerContext;
import in.gov.valberio.dm.proc.RequestHandler;
import in.gov.valberio.dm.xml.ClientCommandRequest;
import in.gov.valberio.dm.xml.DeviceManagerEventRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default handler for the requests.
 */
public class DefaultRequestHandler extends RequestHandler {
	/** logger instance */
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultRequestHandler.class);
	
	//-------------------------------------------------------------------------
	// STATICS
	//-------------------------------------------------------------------------
	/** factor for queue size */
	private static final int QUEUE_FACTOR = 50;

	//-------------------------------------------------------------------------
	// PROPERTIES
	//-------------------------------------------------------------------------
	/** thread pool */
	private final ExecutorService executor;
	
	//-------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------
	/**
	 * Instantiates a new default request handler.
	 * 
	 * @param maxHandlers the max concurrent handlers
	 */
	public DefaultRequestHandler(int maxHandlers) {
		// One core thread serves requests while the queue, sized maxHandlers times 50, has room.
		// Extra threads up to maxHandlers start only once the queue is full, and idle extras exit
		// after one second. With 10, the queue holds 500 tasks, and a further task arriving while
		// all 10 threads are busy is rejected by the executor's default policy.
		executor = new ThreadPoolExecutor(1, maxHandlers, 1L, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(maxHandlers * QUEUE_FACTOR));
		LOGGER.debug("handler factory ready");
	}
	
	/**
	 * @see in.gov.valberio.dm.proc.RequestHandler#execute(in.gov.valberio.dm.proc.IHandlerContext)
	 */
	@Override
	public void execute(IHandlerContext hctxt) {
		LOGGER.debug("handling " + hctxt.getRequest().getClass().getName());
		
		// Requests of any other type match neither branch and are ignored, with no reply written.
		if (hctxt.getRequest() instanceof DeviceManagerEventRequest) {
			DmEventRequestDelegate delegate = new DmEventRequestDelegate(hctxt);
			executor.execute(delegate);
		} else if (hctxt.getRequest() instanceof ClientCommandRequest) {
			ClientCommandRequestDelegate delegate = new ClientCommandRequestDelegate(hctxt);
			executor.execute(delegate);
		}
	}
	
	/**
	 * @see in.gov.valberio.dm.proc.RequestHandler#connectionClosed(java.lang.String)
	 */
	@Override	
	public void connectionClosed(String connectionId) {
		// check if connection was initiated from an app
		AppEntity appEntity = AppEntity.getByConnectionId(connectionId);
		// The same id is checked against both registries because either kind of peer may have
		// opened the connection.
		if (appEntity != null) {
			appEntity.remove();
		}
		// check if connection was initiated from VDM
		VDMEntity vdmEntity = VDMEntity.getByConnectionId(connectionId);
		if (vdmEntity != null) {
			vdmEntity.remove();
		}
	}
}
