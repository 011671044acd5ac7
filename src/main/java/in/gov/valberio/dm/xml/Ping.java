/*
 * Body of a ping event, naming the VDM in its vdmName attribute; left out when null.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class Ping {

    private String vdmName;

    @XmlAttribute(name = "vdmName")
    public String getVdmName() {
        return vdmName;
    }

    public void setVdmName(String vdmName) {
        this.vdmName = vdmName;
    }
}
