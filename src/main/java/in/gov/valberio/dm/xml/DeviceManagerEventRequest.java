/*
 * Root DeviceManagerEventRequest message, with a requestId and optional Connect, Arrival, Removal
 * and Ping elements.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DeviceManagerEventRequest")
public class DeviceManagerEventRequest extends Corelational {

    /**
     * Each of the four may be null, and any null one is left out when written; nothing here stops
     * several from being set at once.
     */
    private Connect connect;
    private Arrival arrival;
    private Removal removal;
    private Ping ping;

    @XmlElement(name = "Connect")
    public Connect getConnect() {
        return connect;
    }

    public void setConnect(Connect value) {
        connect = value;
    }

    @XmlElement(name = "Ping")
    public Ping getPing() {
        return ping;
    }

    public void setPing(Ping value) {
        ping = value;
    }

    @XmlElement(name = "Arrival")
    public Arrival getArrival() {
        return arrival;
    }

    public void setArrival(Arrival arrival) {
        this.arrival = arrival;
    }

    @XmlElement(name = "Removal")
    public Removal getRemoval() {
        return removal;
    }

    public void setRemoval(Removal removal) {
        this.removal = removal;
    }
}
