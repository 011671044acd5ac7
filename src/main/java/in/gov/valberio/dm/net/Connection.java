/*
 * Serves one accepted socket on a pool thread. The constructor configures an XmlInputReader with
 * the tags that bound each document and with per-path rules for building request objects. run then
 * hands the socket's input to the reader, which calls onDocumentReceived for each complete
 * document. Each document is wrapped with this connection's id, output stream, socket and
 * configuration and passed to RequestHandler. When parsing ends with an exception, the socket is
 * closed and RequestHandler is told the connection id is gone.
 */
package in.gov.valberio.dm.net;

import in.gov.valberio.dm.proc.IXmlInputListener;
import in.gov.valberio.dm.proc.RequestHandler;
import in.gov.valberio.dm.proc.XmlInputReader;
import in.gov.valberio.dm.xml.APP;
import in.gov.valberio.dm.xml.Arrival;
import in.gov.valberio.dm.xml.Capabilities;
import in.gov.valberio.dm.xml.ClientCommandRequest;
import in.gov.valberio.dm.xml.Connect;
import in.gov.valberio.dm.xml.DeviceManagerEventRequest;
import in.gov.valberio.dm.xml.FrameType;
import in.gov.valberio.dm.xml.Ping;
import in.gov.valberio.dm.xml.Removal;
import in.gov.valberio.dm.xml.SampleFormat;
import in.gov.valberio.dm.xml.SampleFormats;
import in.gov.valberio.dm.xml.VDM;
import in.gov.valberio.dm.xml.VideoFormat;
import in.gov.valberio.dm.xml.VideoFormats;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connection implements Runnable, IXmlInputListener
{
	private static final Logger LOGGER = LoggerFactory.getLogger(Connection.class);
	
	private final String connectionId;
	private final Socket sock;
	private final XmlInputReader xread;
	private OutputStream output;
	private final Configuration config;
	
	/**
	 * Creates the connection data object.
	 * 
	 * @param socket The connection socket.
	 */
	Connection(Socket socket, Configuration cfg)
	{
		LOGGER.debug("new connection received");
		
		// A random UUID gives each connection a distinct id, carried in every HandlerContext and
		// in the connectionClosed call.
		connectionId = UUID.randomUUID().toString();
		sock = socket;
		config = cfg;
		
		xread = new XmlInputReader();
		xread.addListener(this);
		// Four boundary tags are registered, but only the two request tags get object rules below.
		xread.addBoundaryTag("DeviceManagerEventRequest");
		xread.addBoundaryTag("DeviceManagerEventResponse");
		xread.addBoundaryTag("ClientCommandRequest");
		xread.addBoundaryTag("ClientCommandResponse");
		
		// Each rule set pairs an element path with a class and, for nested elements, the parent
		// method that receives the new object; for example, an Arrival inside a
		// DeviceManagerEventRequest is passed to setArrival.
		xread.addObjectCreate("DeviceManagerEventRequest", DeviceManagerEventRequest.class);
		xread.addSetProperties("DeviceManagerEventRequest");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival", Arrival.class);
		xread.addSetProperties("DeviceManagerEventRequest/Arrival");
		xread.addSetNext("DeviceManagerEventRequest/Arrival", "setArrival");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities", Capabilities.class);
		xread.addSetProperties("DeviceManagerEventRequest/Arrival/Capabilities");
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities", "setCapabilities");
		// VideoFormats, like SampleFormats below, has no property rule; its content comes from
		// child VideoFormat elements passed to addVideoFormat.
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats", VideoFormats.class);
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats", "setVideoFormats");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat", VideoFormat.class);
		xread.addSetProperties("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat");
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat", "addVideoFormat");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat/FrameType", FrameType.class);
		xread.addSetProperties("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat/FrameType");
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities/VideoFormats/VideoFormat/FrameType", "setFrameType");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities/SampleFormats", SampleFormats.class);
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities/SampleFormats", "setSampleFormats");
		xread.addObjectCreate("DeviceManagerEventRequest/Arrival/Capabilities/SampleFormats/SampleFormat", SampleFormat.class);
		xread.addSetProperties("DeviceManagerEventRequest/Arrival/Capabilities/SampleFormats/SampleFormat");
		xread.addSetNext("DeviceManagerEventRequest/Arrival/Capabilities/SampleFormats/SampleFormat", "addSampleFormat");
		xread.addObjectCreate("DeviceManagerEventRequest/Removal", Removal.class);
		xread.addSetProperties("DeviceManagerEventRequest/Removal");
		xread.addSetNext("DeviceManagerEventRequest/Removal", "setRemoval");
		xread.addObjectCreate("DeviceManagerEventRequest/Connect", Connect.class);
		xread.addSetProperties("DeviceManagerEventRequest/Connect");
		xread.addSetNext("DeviceManagerEventRequest/Connect", "setConnect");
		xread.addObjectCreate("DeviceManagerEventRequest/Connect/VDM", VDM.class);
		xread.addSetProperties("DeviceManagerEventRequest/Connect/VDM");
		xread.addSetNext("DeviceManagerEventRequest/Connect/VDM", "setVDM");
		xread.addObjectCreate("DeviceManagerEventRequest/Connect/APP", APP.class);
		xread.addSetProperties("DeviceManagerEventRequest/Connect/APP");
		xread.addSetNext("DeviceManagerEventRequest/Connect/APP", "setAPP");
		xread.addObjectCreate("DeviceManagerEventRequest/Ping", Ping.class);
		xread.addSetProperties("DeviceManagerEventRequest/Ping");
		xread.addSetNext("DeviceManagerEventRequest/Ping", "setPing");
		
		// ClientCommandRequest has no nested rules, so only its own element is mapped.
		xread.addObjectCreate("ClientCommandRequest", ClientCommandRequest.class);
		xread.addSetProperties("ClientCommandRequest");
	}
	
	/**
	 * Begin reading data from the socket connection.
	 */
	@Override
	public void run()
	{
		try
		{
			InputStream input = sock.getInputStream();
			// The output stream must be set before parsing starts, because onDocumentReceived runs
			// during parse and passes it on.
			output = sock.getOutputStream();
			
			xread.parse(input);
		}
		catch (Exception exep)
		{
			// Cleanup sits in the catch block, so it runs when parse throws, including when the
			// socket is closed from elsewhere.
			LOGGER.debug("finished reading from stream");
			try { sock.close(); }
			catch (IOException ioe) {
				LOGGER.debug("error closing socket", ioe);
			}
			
			RequestHandler.getInst().connectionClosed(connectionId);
		}
	}

	/**
	 * Called when the XML stream has produced a complete document.
	 * 
	 * @param doc The complete XML document.
	 */
	@Override
	public void onDocumentReceived(Object doc)
	{
		// A fresh context is built per document; all contexts of one connection share its socket
		// and output stream, so their writes go through HandlerContext's lock.
		HandlerContext ctxt = new HandlerContext(connectionId, doc, output, sock, config);
		RequestHandler.getInst().execute(ctxt);
	}
}
