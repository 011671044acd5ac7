/*
 * Bundles one parsed request with the connection it came from, giving handlers the id, the
 * configuration, a way to reply and a way to close the socket.
 */
package in.gov.valberio.dm.net;

import in.gov.valberio.dm.proc.IHandlerContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.configuration.Configuration;

public class HandlerContext implements IHandlerContext
{
	private final String connectionId;
	private final Object request;
	private final OutputStream output;
	private final Socket socket;
	private final Configuration config;
	
	HandlerContext(final String connId, final Object req
			, final OutputStream out, final Socket sock
			, final Configuration cfg)
	{
		connectionId = connId;
		request = req;
		output = out;
		socket = sock;
		config = cfg;
	}
	
	@Override
	public String getConnectionId()
	{
		return connectionId;
	}
	
	@Override
	public Object getRequest()
	{
		return request;
	}
	
	@Override
	public Configuration getConfiguration()
	{
		return config;
	}
	
	@Override
	public void writeResponse(final byte[] data) throws IOException
	{
		// Locking on the class serializes writes from every connection in the process, and
		// flushing sends each reply at once.
		synchronized (HandlerContext.class)
		{
			output.write(data);
			output.flush();
		}
	}
	
	@Override
	public void closeConnection() throws IOException
	{
		// Closing the socket makes the reader in Connection.run fail, which triggers its cleanup.
		socket.close();
	}
}
