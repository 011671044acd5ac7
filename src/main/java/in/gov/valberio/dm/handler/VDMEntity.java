/*
 * Tracks each connected VDM by name in a process-wide registry, along with the devices it has
 * reported, keyed by device URI. Constructing an entity registers it. waitForPing arms a one-shot
 * timer that calls remove if no further call arrives before the deadline, and each call replaces
 * the previous deadline. remove cancels that timer, unregisters the entity and broadcasts a
 * Removal for every device still recorded.
 */
package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.manage.DesktopNotification;
import in.gov.valberio.dm.xml.Arrival;
import in.gov.valberio.dm.xml.Removal;
import in.gov.valberio.dm.xml.VDM;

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

public class VDMEntity
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VDMEntity.class);
	/**
	 * Synchronized so timer and connection threads can share it; a second entity with the same
	 * name replaces the first.
	 */
	private static final Map<String, VDMEntity> ENTITY_MAP = Collections.synchronizedMap(new HashMap<String, VDMEntity>());
	private static final Timer HB_TIMER = new Timer("VDM Timeout Timer", true);
	
	private final String entityName;
	private final String connectionId;
	private VDM vdm;
	private final Map<String, Arrival> arrivalMap;
	private TimerTask pingTimeoutTask;

	public static final Collection<VDMEntity> listAll()
	{
		// A snapshot copy, so callers iterate without holding the map lock.
		return new ArrayList<VDMEntity>(ENTITY_MAP.values());
	}
	
	public static final VDMEntity get(final String vdmName)
	{
		return ENTITY_MAP.get(vdmName);
	}
	
	public static final VDMEntity getByConnectionId(final String connId)
	{
		for (Iterator<VDMEntity> iter = listAll().iterator(); iter.hasNext(); )
		{
			VDMEntity entity = iter.next();
			// The match ignores case and the first hit in hash-map order wins; a null id matches
			// an entity whose connection id is also null.
			if (StringUtils.equalsIgnoreCase(connId, entity.connectionId))
				return entity;
		}
		
		return null;
	}
	
	public VDMEntity(final String name, final String connId)
	{
		entityName = name;
		connectionId = connId;
		arrivalMap = Collections.synchronizedMap(new HashMap<String, Arrival>());
		
		ENTITY_MAP.put(entityName, this);
		LOGGER.debug("VDM added ["+ entityName +"]");
	}
	
	public synchronized void waitForPing(long timeout)
	{
		if (pingTimeoutTask != null)
		{
			// Cancelling the old task means only the newest deadline can fire; purge drops
			// cancelled tasks from the timer queue.
			pingTimeoutTask.cancel();
			HB_TIMER.purge();
		}
		
		pingTimeoutTask = new TimerTask() {
			@Override
			public void run() {
				LOGGER.debug("heartbeat timeout ["+ entityName +"]");
				remove();
			}
		};
		// The timeout is given in seconds, so 30 becomes a 30000 ms delay.
		HB_TIMER.schedule(pingTimeoutTask
				, TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.SECONDS));
		
		LOGGER.debug("Heartbeat for ["+ entityName +"]");
	}
	
	public void remove()
	{
		synchronized (this)
		{
			if (pingTimeoutTask != null)
			{
				pingTimeoutTask.cancel();
				HB_TIMER.purge();
			}
			
			// The two-argument remove leaves the map unchanged if the name now belongs to a newer
			// entity.
			ENTITY_MAP.remove(entityName, this);
			LOGGER.debug("VDM removed ["+ entityName +"]");
			
			// Each device gets its own Removal, since the broadcast runs later on the timer.
			for (Iterator<Arrival> arrivals = getDevices().iterator(); arrivals.hasNext(); )
			{
				Arrival arrival = arrivals.next();
				DesktopNotification.getInst().showMessage("Device removed "+ arrival);
				
				Removal removal = new Removal();
				removal.setDeviceURI(arrival.getDeviceURI());
				
				VDMBroadcast.getInst().deviceRemoved(removal);
			}
		}
	}
	
	public Collection<Arrival> getDevices()
	{
		return new ArrayList<Arrival>(arrivalMap.values());
	}
	
	public void addDevice(Arrival arrival)
	{
		arrivalMap.put(arrival.getDeviceURI(), arrival);
	}
	
	public Arrival removeDevice(Removal removal)
	{
		return arrivalMap.remove(removal.getDeviceURI());
	}
	
	public VDM getVDM()
	{
		return vdm;
	}
	
	public void setVDM(VDM value)
	{
		this.vdm = value;
	}
}
