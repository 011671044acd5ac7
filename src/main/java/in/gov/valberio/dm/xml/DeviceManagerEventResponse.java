/*
 * Root DeviceManagerEventResponse message, with a requestId, an optional ConnectResponse and an
 * optional Return outcome.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DeviceManagerEventResponse")
public class DeviceManagerEventResponse extends Corelational {

    /**
     * Either field may be null, and it is then left out of the written XML.
     */
    private ConnectResponse connResp;
    private Return returnObj;

    @XmlElement(name = "ConnectResponse")
    public ConnectResponse getConnectResponse() {
        return connResp;
    }

    public void setConnectResponse(ConnectResponse value) {
        connResp = value;
    }

    @XmlElement(name = "Return")
    public Return getReturn() {
        return returnObj;
    }

    public void setReturn(Return value) {
        returnObj = value;
    }
}
