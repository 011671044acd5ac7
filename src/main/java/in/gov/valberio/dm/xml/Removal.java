/*
 * Body of a removal event, giving the deviceURI of the removed device as an attribute.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class Removal {

    private String deviceURI;

    @XmlAttribute(name = "deviceURI")
    public String getDeviceURI() {
        return deviceURI;
    }

    public void setDeviceURI(String deviceURI) {
        this.deviceURI = deviceURI;
    }
}
