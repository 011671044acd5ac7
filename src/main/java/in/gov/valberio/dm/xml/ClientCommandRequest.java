/*
 * Root ClientCommandRequest message, holding a requestId and a RunningDevicesInfo element.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ClientCommandRequest")
public class ClientCommandRequest extends Corelational {

    /**
     * Created with the object and never replaced; its type is the empty nested class, so it writes
     * an empty element.
     */
    private final RunningDevicesInfo runDevInfo = new RunningDevicesInfo();

    @XmlElement(name = "RunningDevicesInfo")
    public RunningDevicesInfo getRunningDevicesInfo() {
	return runDevInfo;
    }
    
    public static class RunningDevicesInfo {
	
    }
}
