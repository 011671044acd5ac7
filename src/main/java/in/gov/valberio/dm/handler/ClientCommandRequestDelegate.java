package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.proc.IHandlerContext;
import in.gov.valberio.dm.xml.Arrival;
import in.gov.valberio.dm.xml.ClientCommandRequest;
import in.gov.valberio.dm.xml.ClientCommandResponse;
import in.gov.valberio.dm.xml.Return;
import in.gov.valberio.dm.xml.RunningDevicesInfo;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the command request from client.
 */
public class ClientCommandRequestDelegate extends AbstractDelegate {
	/** logger instance */
	private static final Logger LOGGER = 
		LoggerFactory.getLogger(ClientCommandRequestDelegate.class);

	/**
	 * @see java.lang.Object#Object()
	 */
	public ClientCommandRequestDelegate(IHandlerContext ctxt) { 
		super(ctxt); 
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		ClientCommandRequest ccreq = 
			(ClientCommandRequest)getHandlerContext().getRequest();
		// get request id fom the request
		LOGGER.debug("received with id " + ccreq.getRequestId());
		// create response
		ClientCommandResponse ccresp = new ClientCommandResponse();
		// set the same request id
		ccresp.setRequestId(ccreq.getRequestId());
		// return object
		Return ret = new Return();
		// This delegate always reports success, even when no devices are listed.
		ret.setValue("Success");
		ret.setFailureReason("Success");
		ccresp.setReturn(ret);
		// running instances for all running devices
		RunningDevicesInfo devInfo = new RunningDevicesInfo();
		// Collects every device of every VDM into one reply; an empty registry gives an empty
		// device list.
		Iterator<VDMEntity> iter = VDMEntity.listAll().iterator();
		while (iter.hasNext()) {
			VDMEntity vdmEnt = iter.next();
			Iterator<Arrival> arrivals = vdmEnt.getDevices().iterator();
			while (arrivals.hasNext()) {
				devInfo.addArrival(arrivals.next());
			}
		}
		// set it up
		ccresp.setRunningDevicesInfo(devInfo);
		writeResponse(ccresp);
	}
}
