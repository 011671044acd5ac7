/*
 * Gives a request handler its connection id, the request object, configuration, and the means to
 * write a reply or close the connection.
 */
package in.gov.valberio.dm.proc;

import java.io.IOException;

import org.apache.commons.configuration.Configuration;

public interface IHandlerContext {
    String getConnectionId();
    Object getRequest ();
    Configuration getConfiguration ();
    void writeResponse(byte[] xmlBytes) throws IOException;
    void closeConnection() throws IOException;
}
