/*
 * Reply to a connect event, giving the API version, vendor, name and version of the responder,
 * plus a heartBeat value, all as XML attributes.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class ConnectResponse {

    private String apiVersion;
    private String vendor;
    private String dmName;
    private String dmVersion;
    /**
     * A primitive int defaults to 0 and is always written, so an unset heartBeat appears as
     * heartBeat="0" instead of being left out.
     */
    private int heartBeat;

    @XmlAttribute(name = "apiVersion")
    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String value) {
        apiVersion = value;
    }

    @XmlAttribute(name = "vendor")
    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        vendor = value;
    }

    @XmlAttribute(name = "dmName")
    public String getDmName() {
        return dmName;
    }

    public void setDmName(String value) {
        dmName = value;
    }

    @XmlAttribute(name = "dmVersion")
    public String getDmVersion() {
        return dmVersion;
    }

    public void setDmVersion(String value) {
        dmVersion = value;
    }

    @XmlAttribute(name = "heartBeat")
    public int getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(int value) {
        heartBeat = value;
    }
}
