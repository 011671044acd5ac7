/*
 * Bean for an application's vendor, name and version, each bound by JAXB to an XML attribute of
 * the same name.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class APP {

    private String vendor;
    private String appName;
    private String appVersion;

    @XmlAttribute(name = "vendor")
    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        vendor = value;
    }

    @XmlAttribute(name = "appName")
    public String getAppName() {
        return appName;
    }

    public void setAppName(String value) {
        appName = value;
    }

    @XmlAttribute(name = "appVersion")
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String value) {
        appVersion = value;
    }
    
    /**
     * With appName X, vendor V and appVersion 1.0 this returns "X (V) version 1.0"; any unset
     * field appears as null.
     */
    public String toString () {
	return appName + " (" + vendor + ") version " + appVersion;
    }
}
