/*
 * Body of a connect event, with an apiVersion attribute and nested APP and VDM elements describing
 * both sides.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Connect {

    private String apiVersion;
    private APP app;
    private VDM vdm;

    @XmlAttribute(name = "apiVersion")
    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String value) {
        apiVersion = value;
    }

    @XmlElement(name = "APP")
    public APP getAPP() {
        return app;
    }

    public void setAPP(APP value) {
        app = value;
    }

    /**
     * VDM has no JAXB annotations, so its properties are written under default mapping.
     */
    @XmlElement(name = "VDM")
    public VDM getVDM() {
        return vdm;
    }

    public void setVDM(VDM vdm) {
        this.vdm = vdm;
    }
}
