package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.manage.DesktopNotification;
import in.gov.valberio.dm.proc.IHandlerContext;
import in.gov.valberio.dm.xml.APP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered client application.
 */
public class AppEntity {
	/** logger instance */
	private static final Logger LOGGER = LoggerFactory.getLogger(AppEntity.class);
	
	//-------------------------------------------------------------------------
	// STATICS
	//-------------------------------------------------------------------------
	/** map for connected apps */
	private static final Map<String, AppEntity> ENTITY_MAP = 
		Collections.synchronizedMap(new HashMap<String, AppEntity>());
	/** heartbeat timer */
	private static final Timer HB_TIMER = new Timer("Client Timeout Timer", true);	
	
	/**
	 * List all known entities.
	 * 
	 * @return Collection<AppEntity>
	 */
	public static final Collection<AppEntity> listAll() {
		// A copy, so callers may iterate it while other threads register or remove entities.
		return new ArrayList<AppEntity>(ENTITY_MAP.values());
	}
	
	/**
	 * Find an entity by name.
	 * 
	 * @param appName the name
	 * @return AppEntity
	 */
	public static final AppEntity get(String appName) {
		return ENTITY_MAP.get(appName);
	}
	
	/**
	 * Find an entity by connection id.
	 * 
	 * @param connId the connection id
	 * @return AppEntity
	 */
	public static final AppEntity getByConnectionId(String connId) {
		// Linear scan; connection ids are matched ignoring case, and a null id matches only an
		// entity whose id is also null.
		Iterator<AppEntity> iter = listAll().iterator();
		while (iter.hasNext()) {
			AppEntity entity = iter.next();
			if (StringUtils.equalsIgnoreCase(connId, entity.connectionId)) {
				return entity;
			}
		}
		return null;
	}
	
	//-------------------------------------------------------------------------
	// PROPERTIES
	//-------------------------------------------------------------------------
	/** Name for the entity */
	private final String entityName;
	/** pipe id corresponding to the entity */
	private final String connectionId;
	/** Details for the app */
	private APP app;
	/** Currently waiting task for heartbeat ping */
	private TimerTask pingTask;
	/** handler context */
	private IHandlerContext hCtxt;
	
	//-------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------
	/**
	 * Creates a new app entity.
	 * 
	 * @param name entity name
	 * @param connId pipe id
	 */
	public AppEntity(String name, String connId) {
		entityName = name;
		connectionId = connId;
		// Registering by name replaces any entity already stored under that name in the map.
		ENTITY_MAP.put(entityName, this);
		LOGGER.debug("App added [" + entityName + "]");
	}
	
	/**
	 * Wait for client to ping.
	 * 
	 * @param timeout heartbeat timeout in seconds
	 */
	public synchronized void waitForPing(long timeout) {
		// terminate current task if any
		if (pingTask != null) {
			pingTask.cancel();
			// Purge drops cancelled tasks from the shared timer queue so repeated heartbeats do
			// not pile them up.
			HB_TIMER.purge();
		}
		// schedule a new timeout
		pingTask = new TimerTask() {
			@Override public void run() {
				LOGGER.debug("heartbeat timeout [" + entityName + "]");
				// Runs on the timer thread; a missed heartbeat unregisters the entity.
				remove();
			}
		};
		// Timeout is in seconds; for example 20 seconds becomes 20000 ms on the daemon timer.
		HB_TIMER.schedule(pingTask, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.SECONDS));
		LOGGER.debug("Heartbeat for [" + entityName + "]");
	}
	
	/**
	 * Un-register application.
	 */
	public void remove() {
		synchronized (this) {
			// cancel ping if alive
			if (pingTask != null) {
				pingTask.cancel();
				HB_TIMER.purge();
			}
			// remove from the map, unless a newer entity already took the name
			ENTITY_MAP.remove(entityName, this);
		}
		// Logs and notifies with the APP details, which stay null if setApp was never called.
		LOGGER.debug("App removed [" + app + "]");
		DesktopNotification.getInst().showMessage("Client removed: " + app);
	}
	
	/**
	 * @return APP
	 */
	public APP getApp() {
		return app;
	}

	/**
	 * @param value APP
	 */
	public void setApp(APP value) {
		app = value;
	}

	/**
	 * @param ctxt IHandlerContext
	 */
	public void setHandlerContext(IHandlerContext ctxt) {
		hCtxt = ctxt;
	}
	
	/**
	 * @return IHandlerContext
	 */
	public IHandlerContext getHandlerContext() {
		return hCtxt;
	}
}
