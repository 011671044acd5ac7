package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.proc.IHandlerContext;
import in.gov.valberio.dm.xml.Arrival;
import in.gov.valberio.dm.xml.DeviceManagerEventRequest;
import in.gov.valberio.dm.xml.Removal;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class used for broadcasting events from
 * VDM to clients.
 */
public final class VDMBroadcast {
	/** logger instance */
	private static final Logger LOGGER = LoggerFactory.getLogger(VDMBroadcast.class);
	
	//-------------------------------------------------------------------------
	// STATICS
	//-------------------------------------------------------------------------
	/** default timer task delay */
	private static final int SCHEDULE_DELAY = 100; // ms
	/** the instance */
	private static final VDMBroadcast THE_INST = new VDMBroadcast();
	
	/***
	 * Get the singleton instance.
	 * 
	 * @return VDMBroadcast
	 */
	public static VDMBroadcast getInst() { return THE_INST; }

	//-------------------------------------------------------------------------
	// PROPERTIES
	//-------------------------------------------------------------------------
	/** underlying timer */
	private final Timer bcastTimer = new Timer(true);

	//-------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------
	/**
	 * @see java.lang.Object#Object()
	 */
	private VDMBroadcast() {}
	
	/**
	 * Notify this object that a client has arrived. 
	 * Registered clients are sent arrival event for all devices.
	 * 
	 * @param appEnt the client app
	 */
	public void clientArrived(AppEntity appEnt) {
		ClientBoardingTask task = new ClientBoardingTask(appEnt);
		// The 100 ms delay lets the CONNECT reply reach the client before any device events.
		bcastTimer.schedule(task, SCHEDULE_DELAY);
	}
	
	/**
	 * Notify this object that a device has arrived.
	 * Arrival event is broadcast to all registered clients.
	 * 
	 * @param arrival details
	 */
	public void deviceArrived(Arrival arrival) {
		DeviceArrivalTask task = new DeviceArrivalTask(arrival);
		// All broadcasts run on one timer thread, so events leave in the order they were
		// scheduled.
		bcastTimer.schedule(task, SCHEDULE_DELAY);
	}
	
	/**
	 * Notify this object that a device has been removed.
	 * Removal event is broadcast to all registered clients.
	 * 
	 * @param removal details
	 */
	public void deviceRemoved(Removal removal) {
		DeviceRemovalTask task = new DeviceRemovalTask(removal);
		bcastTimer.schedule(task, SCHEDULE_DELAY);
	}
	
	//-------------------------------------------------------------------------
	// PRIVATES
	//-------------------------------------------------------------------------
	/** Timer task for device arrival broadcast event. */
	private class DeviceArrivalTask extends TimerTask {
		private final Arrival arrival;
		DeviceArrivalTask(Arrival arrv) { arrival = arrv; }
		@Override public void run() { fireDeviceArrived(arrival); }
	}

	/** Timer task for device removed broadcast event. */
	private class DeviceRemovalTask extends TimerTask {
		private final Removal removal;
		DeviceRemovalTask(Removal rmv) { removal = rmv; }
		@Override public void run() { fireDeviceRemoved(removal); }
	}

	/** Timer task for boarding client event. */
	private class ClientBoardingTask extends TimerTask {
		private final AppEntity appEnt;
		ClientBoardingTask(AppEntity ent) { appEnt = ent; }
		@Override public void run() { onboardClient(appEnt); }
	}
	
	/**
	 * Actual event broadcast.
	 * 
	 * @param arrival details
	 */
	private void fireDeviceArrived(Arrival arrival) {
		DeviceManagerEventRequest dmer = new DeviceManagerEventRequest();
		dmer.setRequestId(UUID.randomUUID().toString());
		dmer.setArrival(arrival);
		// write to all clients; iterate a copy since a failed write removes the client
		Iterator<AppEntity> iter = AppEntity.listAll().iterator();
		while (iter.hasNext()) {
			writeRequest(iter.next(), dmer);
		}
		
	}

	/**
	 * Actual event broadcast.
	 * 
	 * @param removal details
	 */
	private void fireDeviceRemoved(Removal removal) {
		DeviceManagerEventRequest dmer = new DeviceManagerEventRequest();
		dmer.setRequestId(UUID.randomUUID().toString());
		dmer.setRemoval(removal);
		// write to all clients; iterate a copy since a failed write removes the client
		Iterator<AppEntity> iter = AppEntity.listAll().iterator();
		while (iter.hasNext()) {
			writeRequest(iter.next(), dmer);
		}
	}
	
	/**
	 * Actual client boarding task.
	 * 
	 * @param appEnt the client
	 */
	private void onboardClient(AppEntity appEnt) {
		// on-board all present devices
		Iterator<VDMEntity> iter = VDMEntity.listAll().iterator();
		// One request object is reused and given a fresh id before each write.
		DeviceManagerEventRequest dmer = new DeviceManagerEventRequest();
		while (iter.hasNext()) {
			VDMEntity vdmEnt = iter.next();
			Iterator<Arrival> arrivals = vdmEnt.getDevices().iterator();
			while (arrivals.hasNext()) {
				Arrival arrival = arrivals.next();
				dmer.setRequestId(UUID.randomUUID().toString());
				dmer.setArrival(arrival);
				// write up
				writeRequest(appEnt, dmer);
			}
		}
	}
	
	/**
	 * Write xml to pipe.
	 * 
	 * @param appEnt the client app
	 * @param request the request
	 */
	private void writeRequest(AppEntity appEnt, Object request) {
		IHandlerContext hCtxt = appEnt.getHandlerContext();
		// do nothing if no context
		if (hCtxt == null) {
			return;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Marshaller marshal = JAXBContext.newInstance(request.getClass()).createMarshaller();
			marshal.setProperty(Marshaller.JAXB_FRAGMENT, true);
			if (LOGGER.isDebugEnabled()) {
				ByteArrayOutputStream logBuf = new ByteArrayOutputStream();
				marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				marshal.marshal(request, logBuf);
				LOGGER.debug("=== Outgoing Request Start ===");
				LOGGER.debug("\n" + logBuf.toString());
				LOGGER.debug("=== Outgoing Request End ===");
			}
			marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			marshal.marshal(request, output);
			output.flush();
			output.close();
			// The event is sent through the client's connection context, not as a reply to a
			// request.
			hCtxt.writeResponse(output.toByteArray());
			LOGGER.debug("request sent");
		} catch (Exception exep) {
			// something's gone wrong
			LOGGER.warn("write to socket failed", exep);
			// close the socket
			try {
				hCtxt.closeConnection();
			} catch (Exception exep1) {
				LOGGER.warn("closing of socket failed", exep1);
			}
			// remove the endpoint
			appEnt.remove();
		}		
	}
}
