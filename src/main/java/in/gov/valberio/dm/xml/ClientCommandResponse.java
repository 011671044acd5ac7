/*
 * Root ClientCommandResponse message, carrying a requestId, a Return outcome and a list of arrived
 * devices.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ClientCommandResponse")
public class ClientCommandResponse extends Corelational {

    private Return returnObj;
    /**
     * Unlike the one in the request, this is the package-level RunningDevicesInfo, which holds
     * Arrival entries; when null, the element is left out.
     */
    private RunningDevicesInfo runDevInfo;

    @XmlElement(name = "Return")
    public Return getReturn() {
        return returnObj;
    }

    public void setReturn(Return value) {
        returnObj = value;
    }

    @XmlElement(name = "RunningDevicesInfo")
    public RunningDevicesInfo getRunningDevicesInfo() {
        return runDevInfo;
    }

    public void setRunningDevicesInfo(RunningDevicesInfo value) {
        runDevInfo = value;
    }
}
