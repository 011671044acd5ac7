/*
 * Describes a device that has arrived: its VDM name, device URI, modality, make, model, hardware
 * and firmware revisions and serial number as XML attributes, and its capabilities as a nested
 * Capabilities element. Each attribute getter is bound by JAXB to the attribute of the same name,
 * and JAXB leaves out any attribute whose value is null when writing.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Arrival {

    private Capabilities capabilities;
    private String vdmName;
    private String deviceURI;
    private String modality;
    private String deviceMake;
    private String deviceModel;
    private String hardwareRev;
    private String firmwareRev;
    private String serialNumber;

    /**
     * May be null, in which case no Capabilities element is written.
     */
    @XmlElement(name = "Capabilities")
    public Capabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Capabilities value) {
        capabilities = value;
    }

    @XmlAttribute(name = "vdmName")
    public String getVdmName() {
        return vdmName;
    }

    public void setVdmName(String value) {
        vdmName = value;
    }

    @XmlAttribute(name = "deviceURI")
    public String getDeviceURI() {
        return deviceURI;
    }

    public void setDeviceURI(String value) {
        deviceURI = value;
    }

    @XmlAttribute(name = "modality")
    public String getModality() {
        return modality;
    }

    public void setModality(String value) {
        modality = value;
    }

    @XmlAttribute(name = "deviceMake")
    public String getDeviceMake() {
        return deviceMake;
    }

    public void setDeviceMake(String value) {
        deviceMake = value;
    }

    @XmlAttribute(name = "deviceModel")
    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String value) {
        deviceModel = value;
    }

    @XmlAttribute(name = "hardwareRev")
    public String getHardwareRev() {
        return hardwareRev;
    }

    public void setHardwareRev(String value) {
        hardwareRev = value;
    }

    @XmlAttribute(name = "firmwareRev")
    public String getFirmwareRev() {
        return firmwareRev;
    }

    public void setFirmwareRev(String value) {
        firmwareRev = value;
    }

    @XmlAttribute(name = "serialNumber")
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        serialNumber = value;
    }

    /**
     * Joins the parts with no space before the URI: vdmName V, make M, model X and deviceURI u
     * give "V (M/X)u"; unset values print as null.
     */
    public String toString () {
	return vdmName + " (" + deviceMake + "/" + deviceModel + ")" + deviceURI;
    }    
    
}
