/*
 * Handles event requests from VDMs and client apps: connect, device arrival, heartbeat ping and
 * device removal. run acts only on the first part present, in that order, and updates the shared
 * AppEntity and VDMEntity registries. It replies with the same request id and passes arrivals,
 * removals and new clients to VDMBroadcast. Success responses are built first and switched to
 * Failure when the named entity or device is not found.
 */
package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.manage.DesktopNotification;
import in.gov.valberio.dm.proc.IHandlerContext;
import in.gov.valberio.dm.xml.APP;
import in.gov.valberio.dm.xml.Arrival;
import in.gov.valberio.dm.xml.Connect;
import in.gov.valberio.dm.xml.ConnectResponse;
import in.gov.valberio.dm.xml.DeviceManagerEventRequest;
import in.gov.valberio.dm.xml.DeviceManagerEventResponse;
import in.gov.valberio.dm.xml.Ping;
import in.gov.valberio.dm.xml.Removal;
import in.gov.valberio.dm.xml.Return;
import in.gov.valberio.dm.xml.VDM;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for DM event requests.
 */
public class DmEventRequestDelegate extends AbstractDelegate {
	/** logger instance */
	private static final Logger LOGGER =
		LoggerFactory.getLogger(DmEventRequestDelegate.class);
	/** heartbeat factor */
	private static final int PING_FACTOR = 2;	
	
	//-------------------------------------------------------------------------
	// PROPERTIES
	//-------------------------------------------------------------------------
	/** Heartbeat timeout */
	private final int heartbeat;
	
	//-------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------
	/**
	 * @see java.lang.Object#Object()
	 */
	public DmEventRequestDelegate(IHandlerContext ctxt) { 
		super(ctxt); 
		// The heartbeat is in seconds and defaults to 10. With that value, an entity that stops
		// pinging is dropped after 20 seconds.
		heartbeat = ctxt.getConfiguration().getInt("heartbeat", 10);
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		DeviceManagerEventRequest dmer = 
			(DeviceManagerEventRequest)getHandlerContext().getRequest();
		// check for connection, removal, arrival, heartbeat ping
		Connect connect = dmer.getConnect();
		Arrival arrival = dmer.getArrival();
		Ping ping = dmer.getPing();
		Removal removal = dmer.getRemoval();
		// A request with none of the four parts gets no reply at all.
		if (connect != null) {
			// create success response
			DeviceManagerEventResponse dmeo = createConnectResponse(dmer.getRequestId());
			// A VDM takes priority when a Connect carries both a VDM and an APP. If it carries
			// neither, the prepared response is never sent.
			VDM vdm = connect.getVDM();
			APP app = connect.getAPP();
			// check for VDM
			if (vdm != null) {
				// incoming vdm
				String vdmName = vdm.getVdmName();
				LOGGER.debug("received CONNECT for vdm [" + vdmName + "]");
				// check if name already exists
				VDMEntity vdmEnt = VDMEntity.get(vdmName);
				// remove it if so
				if (vdmEnt != null) {
					LOGGER.debug("removing old vdm with same name");
					// The old registration is dropped before a new entity is registered under the
					// same name for this connection.
					vdmEnt.remove();
				}
				vdmEnt = new VDMEntity(vdmName, getHandlerContext().getConnectionId());
				vdmEnt.setVDM(connect.getVDM());
				vdmEnt.waitForPing(heartbeat * PING_FACTOR);
				writeResponse(dmeo);
			} else if (app != null) {
				// incoming client
				String appName = app.getAppName();
				LOGGER.debug("received CONNECT for app [" + appName + "]");
				AppEntity appEnt = AppEntity.get(appName);
				if (appEnt != null) {
					LOGGER.debug("removing old app with same name");
					// AppEntity.remove cancels the old heartbeat task, so it cannot time out later
					// and post a removal notice after the new entity has taken the name.
					appEnt.remove();
				}
				appEnt = new AppEntity(appName, getHandlerContext().getConnectionId());
				appEnt.setApp(app);
				// The stored context is what VDMBroadcast writes through when it later pushes
				// events to this app.
				appEnt.setHandlerContext(getHandlerContext());
				DesktopNotification.getInst().showMessage("Client arrived: " + app);
				appEnt.waitForPing(heartbeat * PING_FACTOR);
				// The connect reply is sent first, and the backlog of known devices follows from
				// the broadcast timer about 100 ms later.
				writeResponse(dmeo);
				// broadcast all known devices to the client
				VDMBroadcast.getInst().clientArrived(appEnt);
			}
		} else if (arrival != null) {
			// create success response
			DeviceManagerEventResponse dmeo = createResponse(dmer.getRequestId());
			String vdmName = arrival.getVdmName();
			LOGGER.debug("received ARRIVAL for vdm [" + vdmName + "]");
			// vdm name must match with a known vdm
			VDMEntity vdmEnt = VDMEntity.get(vdmName);
			if (vdmEnt == null) {
				LOGGER.debug("vdm entity not found");
				// An arrival naming an unregistered VDM is refused, and the device is neither
				// stored nor broadcast.
				dmeo.getReturn().setValue("Failure");
				dmeo.getReturn().setFailureReason("InternalError_Unknown");
			} else {
				LOGGER.debug("updating vdm entity with arrival");
				vdmEnt.addDevice(arrival);
				// show notification
				DesktopNotification.getInst().showMessage("Device arrived: " + arrival);
			}
			// The reply goes to the VDM before clients are told. vdmEnt stays null on the failure
			// path, which is what keeps the broadcast below from running.
			writeResponse(dmeo);
			if (vdmEnt != null) {
				// broadcast device to all clients
				VDMBroadcast.getInst().deviceArrived(arrival);
			}
		} else if (ping != null) {
			// create success response
			DeviceManagerEventResponse dmeo = createResponse(dmer.getRequestId());
			String entityName = ping.getVdmName();
			LOGGER.debug("received HEARTBEAT for entity [" + entityName + "]");
			// entity could be VDM or client app
			VDMEntity vdmEnt = VDMEntity.get(entityName);
			AppEntity appEnt = AppEntity.get(entityName);
			// The ping's VDM name field is looked up in both registries. When a name is registered
			// as both, only the VDM's timeout is restarted.
			if (vdmEnt != null) {
				LOGGER.debug("vdm entity found");
				vdmEnt.waitForPing(heartbeat * PING_FACTOR);
			} else if (appEnt != null) {
				LOGGER.debug("app entity found");
				// waitForPing cancels the pending timeout and schedules a new one. Pings every 10
				// seconds against the default 20 second timeout therefore keep the app registered.
				appEnt.waitForPing(heartbeat * PING_FACTOR);
			} else {
				LOGGER.debug("entity not found");
				// can't find the entity
				dmeo.getReturn().setValue("Failure");
				dmeo.getReturn().setFailureReason("InternalError_Unknown");
			}
			writeResponse(dmeo);
		} else if (removal != null) {
			// create success response
			DeviceManagerEventResponse dmeo = createResponse(dmer.getRequestId());
			String vdmUri = removal.getDeviceURI();
			LOGGER.debug("received REMOVAL for device uri [" + vdmUri + "]");
			// any vdm could have removed it
			Iterator<VDMEntity> iter = VDMEntity.listAll().iterator();
			Arrival devEntry = null;
			while (iter.hasNext()) {
				// The first non-null result from removeDevice ends the search, and that result is
				// what the desktop message shows.
				devEntry = iter.next().removeDevice(removal);
				if (devEntry != null) {
					break;
				}
			}
			if (devEntry == null) {
				LOGGER.debug("vdm entity not found for device");
				dmeo.getReturn().setValue("Failure");
				dmeo.getReturn().setFailureReason("InternalError_Unknown");
			} else {
				// show on desktop
				DesktopNotification.getInst().showMessage("Device removed " + devEntry);
				LOGGER.debug("firing device removal");
				// Clients receive the Removal as the VDM sent it, not the stored arrival entry.
				VDMBroadcast.getInst().deviceRemoved(removal);
			}
			try {
				writeResponse(dmeo);
			} catch (Exception exep) {
				LOGGER.debug("unable to write response to VDM", exep);
				return;
			}
			
		}
		
	}
	
	/**
	 * Prepares a connection response
	 * 
	 * @param reqId the request id
	 * @return DeviceManagerEventResponse
	 */
	private DeviceManagerEventResponse createConnectResponse(String reqId) {
		DeviceManagerEventResponse dmeo = new DeviceManagerEventResponse();
		dmeo.setRequestId(reqId);
		// return
		Return ret = new Return();
		ret.setValue("Success");
		ret.setFailureReason("Success");
		dmeo.setReturn(ret);
		// import from settings
		ConnectResponse cresp = new ConnectResponse();
		// These values come from the service properties and fall back to the literal defaults when
		// a key is missing.
		String apiVersion = getHandlerContext().getConfiguration().getString("dm.api.version", "1.0.0.1"); 
		cresp.setApiVersion(apiVersion);
		String dmName = getHandlerContext().getConfiguration().getString("dm.name", "{name}"); 
		cresp.setDmName(dmName);
		String dmVendor = getHandlerContext().getConfiguration().getString("dm.vendor", "{vendor}"); 
		cresp.setVendor(dmVendor);
		String dmVersion = getHandlerContext().getConfiguration().getString("dm.version", "{version}"); 
		cresp.setDmVersion(dmVersion);
		// Clients are told the configured heartbeat, while the server waits twice as long before
		// dropping them. With 10, they receive 10 and are removed after 20 seconds without a ping.
		cresp.setHeartBeat(heartbeat);
		dmeo.setConnectResponse(cresp);
		return dmeo;		
	}
	
	/**
	 * Prepares a default success response
	 * 
	 * @param reqId the request id
	 * @return DeviceManagerEventResponse
	 */
	private DeviceManagerEventResponse createResponse(String reqId) {
		DeviceManagerEventResponse dmeo = new DeviceManagerEventResponse();
		dmeo.setRequestId(reqId);
		// return
		Return ret = new Return();
		// Callers overwrite this value and reason with Failure and InternalError_Unknown when the
		// named entity or device is not found.
		ret.setValue("Success");
		ret.setFailureReason("Success");
		dmeo.setReturn(ret);
		return dmeo;		
	}
}
